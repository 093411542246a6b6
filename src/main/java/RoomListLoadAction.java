/**
 * Action that forwards to loadRoomList on the RoomListData instance it was built with.
 */
final class RoomListLoadAction implements ActionHandler {

    RoomListLoadAction(RoomListData roomListData) {
        roomList = roomListData;
    }

    public final void execute() {
        roomList.loadRoomList();
    }

    private RoomListData roomList;
}
