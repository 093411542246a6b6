/**
 * Calls toggleReady on the TableScreen passed in at construction.
 */
final class ReadyAction implements ActionHandler {

    private TableScreen table;

    ReadyAction(TableScreen table) {
        this.table = table;
    }

    public final void execute() {
        this.table.toggleReady();
    }
}
