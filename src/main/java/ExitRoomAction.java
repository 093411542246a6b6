/**
 * Closes the table screen's dialog through the static TableScreen.resetTableState.
 */
final class ExitRoomAction implements ActionHandler {

    private TableScreen room;

    ExitRoomAction(TableScreen roomScreen) {
        room = roomScreen;
    }

    public void execute() {
        TableScreen.resetTableState();
    }
}
