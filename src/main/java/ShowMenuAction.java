/**
 * Triggers the popup menu to be displayed on the GameTable.
 */
final class ShowMenuAction implements ActionHandler {

    private GameTable table;

    ShowMenuAction(GameTable table) {
        this.table = table;
    }

    /**
     * Passes the stored table to the static showActionMenu on GameTable.
     */
    public final void execute() {
        GameTable.showActionMenu(this.table);
    }
}
