/**
 * Shows the player menu of the game table.
 */
final class RedrawAction implements ActionHandler {

    private GameTable table;

    RedrawAction(GameTable table) {
        this.table = table;
    }

    /**
     * Delegates to showAddFriendMenu on the table given at construction.
     */
    public final void execute() {
        this.table.showAddFriendMenu();
    }
}
