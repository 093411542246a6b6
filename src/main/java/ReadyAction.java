/**
 * Calls sitDown on the TableScreen passed in at construction.
 */
final class ReadyAction implements ActionHandler {

    private TableScreen panel;

    ReadyAction(TableScreen panel) {
        this.panel = panel;
    }

    public final void execute() {
        TableScreen menu;
        (menu = this.panel).sitDown();
    }
}
