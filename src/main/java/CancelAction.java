/**
 * Cancels the room list.
 */
final class CancelAction implements ActionHandler {

    private RoomListData roomList;

    CancelAction(RoomListData roomList) {
        this.roomList = roomList;
    }

    /**
     * Passes the stored list to the static cancel on RoomListData.
     */
    public final void execute() {
        RoomListData.cancel(this.roomList);
    }
}
