/**
 * Leaves the table by calling the static TableScreen.exitTable when performed.
 */
final class ExitRoomAction implements ActionHandler {

    private TableScreen room;

    ExitRoomAction(TableScreen roomScreen) {
        room = roomScreen;
    }

    public void execute() {
        TableScreen.exitTable();
    }
}
