/**
 * Action that forwards to clearRoomList on the RoomListData instance it was built with.
 */
final class RoomListClearAction implements ActionHandler {

    RoomListClearAction(RoomListData roomListData) {
        roomList = roomListData;
    }

    public final void execute() {
        roomList.clearRoomList();
    }

    private RoomListData roomList;
}
