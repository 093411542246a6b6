/**
 * Asks the room screen to open its player menu.
 */
final class RefreshAction2 implements ActionHandler {

    private TableScreen table;

    RefreshAction2(TableScreen table) {
        this.table = table;
    }

    public void execute() {
        table.showKickMenu();
    }
}
