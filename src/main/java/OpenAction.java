/**
 * Opens the menu of the game table.
 */
final class OpenAction implements ActionHandler {

    private GameTable table;

    OpenAction(GameTable table) {
        this.table = table;
    }

    /**
     * Delegates to openMessages on the table given at construction.
     */
    public final void execute() {
        this.table.openMessages();
    }
}
