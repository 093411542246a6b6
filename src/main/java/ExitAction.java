/**
 * Asks to leave the current table.
 */
final class ExitAction implements ActionHandler {

    private GameTable table;

    ExitAction(GameTable table) {
        this.table = table;
    }

    /**
     * Delegates to confirmLeave on the stored table instead of closing here.
     */
    public final void execute() {
        this.table.confirmLeave();
    }
}
