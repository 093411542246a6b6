/**
 * Action that passes its stored RoomListData to the static RoomListData.kick call.
 */
final class RoomKickAction implements ActionHandler {

    RoomKickAction(RoomListData roomlistdata) {
        roomList = roomlistdata;
    }

    public final void execute() {
        RoomListData.kick(roomList);
    }

    private RoomListData roomList;
}
