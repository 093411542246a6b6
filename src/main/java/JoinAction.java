/**
 * Calls join on the room list.
 */
final class JoinAction implements ActionHandler {

    private RoomListData roomList;

    JoinAction(RoomListData roomList) {
        this.roomList = roomList;
    }

    /**
     * Forwards to join on the room list given at construction.
     */
    public final void execute() {
        this.roomList.join();
    }
}
