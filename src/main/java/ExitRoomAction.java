/**
 * Closes the table screen's dialog through the static TableScreen.restoreDefaultPopup.
 */
final class ExitRoomAction implements ActionHandler {

    private TableScreen table;

    ExitRoomAction(TableScreen table) {
        this.table = table;
    }

    public void execute() {
        TableScreen.restoreDefaultPopup();
    }
}
