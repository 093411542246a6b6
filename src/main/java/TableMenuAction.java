/**
 * Soft-key action that opens the seat menu of table options on its table screen.
 */
final class TableMenuAction implements ActionHandler {

    TableMenuAction(TableScreen tableScreen) {
        table = tableScreen;
    }

    public final void execute() {
        table.showTableMenu();
    }

    private TableScreen table;
}
