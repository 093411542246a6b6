/**
 * Dismisses the room list.
 */
final class DismissAction implements ActionHandler {

    private RoomListData roomList;

    DismissAction(RoomListData roomList) {
        this.roomList = roomList;
    }

    /**
     * Passes the stored list to the static dismiss on RoomListData.
     */
    public final void execute() {
        RoomListData.dismiss(this.roomList);
    }
}
