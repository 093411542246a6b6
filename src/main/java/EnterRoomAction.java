/**
 * "Vào" on the room list: joins the highlighted room.
 */
final class EnterRoomAction implements ActionHandler {

    private RoomListScreen screen;

    EnterRoomAction(RoomListScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        screen.onSelect();
    }
}
