/**
 * Refreshes the room list.
 */
final class RefreshAction implements ActionHandler {

    private RoomListData roomList;

    RefreshAction(RoomListData roomList) {
        this.roomList = roomList;
    }

    /**
     * Forwards to refresh on the room list given at construction.
     */
    public final void execute() {
        this.roomList.refresh();
    }
}
