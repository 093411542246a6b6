/**
 * Action that forwards to loadRoomList on the RoomListData instance it was built with.
 */
final class RoomListLoadAction implements ActionHandler {

    RoomListLoadAction(RoomListData roomlistdata) {
        roomList = roomlistdata;
    }

    public final void execute() {
        roomList.loadRoomList();
    }

    private RoomListData roomList;
}
