/**
 * Calls sitDown on the table held by the TableMenu passed in at construction.
 */
final class ReadyAction implements ActionHandler {

    private TableMenu panel;

    ReadyAction(TableMenu panel) {
        this.panel = panel;
    }

    public final void execute() {
        TableMenu menu;
        (menu = this.panel).table.sitDown();
    }
}
