/**
 * "Menu" on the room list: opens the room-list menu.
 */
final class MenuAction implements ActionHandler {

    MenuAction(RoomListScreen screen) {
    }

    public final void execute() {
        RoomListScreen.showMenu();
    }
}
