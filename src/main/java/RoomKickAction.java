/**
 * Action that passes its stored RoomListData to the static RoomListData.kick call.
 */
final class RoomKickAction implements ActionHandler {

    RoomKickAction(RoomListData roomListData) {
        roomList = roomListData;
    }

    public final void execute() {
        RoomListData.kick(roomList);
    }

    private RoomListData roomList;
}
