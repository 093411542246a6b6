/**
 * Action that shows the room list menu; its constructor argument is not stored.
 */
final class LeaveAction implements ActionHandler {

    LeaveAction(MenuAction menuAction) {
    }

    public final void execute() {
        RoomListScreen.showMenu();
    }
}
