/**
 * Action that shows the room list menu; its constructor argument is not stored.
 */
final class LeaveAction implements ActionHandler {

    LeaveAction(MenuAction menuaction) {
    }

    public final void execute() {
        RoomListScreen.showMenu();
    }
}
