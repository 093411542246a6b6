/**
 * Action that forwards to clearTables on the RoomListData instance it was built with.
 */
final class RoomListClearAction implements ActionHandler {

    RoomListClearAction(RoomListData roomListData) {
        roomList = roomListData;
    }

    public final void execute() {
        roomList.clearTables();
    }

    private RoomListData roomList;
}
