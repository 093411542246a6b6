/**
 * Delegates to PokerTable.stopRaising for the stored table screen.
 */
final class HideMenuAction implements ActionHandler {
    private PokerTable table;

    HideMenuAction(PokerTable table) {
        this.table = table;
    }
    
    public final void execute() {
        PokerTable.stopRaising(table);
    }
}
