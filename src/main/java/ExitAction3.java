/**
 * "Đóng" on the room list: back to the main menu.
 */
final class ExitAction3 implements ActionHandler {

    ExitAction3(RoomListScreen screen) {
    }

    public final void execute() {
        Display2.mainMenu.show();
    }
}
