/**
 * Resets the room list.
 */
final class ResetAction implements ActionHandler {

    private RoomListData roomList;

    ResetAction(RoomListData roomList) {
        this.roomList = roomList;
    }

    /**
     * Forwards to reset on the room list given at construction.
     */
    public final void execute() {
        this.roomList.reset();
    }
}
