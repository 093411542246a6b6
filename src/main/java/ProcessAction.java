/**
 * Calls enterTable on the room list.
 */
final class ProcessAction implements ActionHandler {

    private RoomListData roomList;

    ProcessAction(RoomListData roomList) {
        this.roomList = roomList;
    }

    /**
     * Forwards to enterTable on the room list given at construction.
     */
    public final void execute() {
        this.roomList.enterTable();
    }
}
