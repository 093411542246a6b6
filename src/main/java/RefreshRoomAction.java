/**
 * Delegates to PokerTable.raiseMore for the stored table screen.
 */
final class RefreshRoomAction implements ActionHandler {
    private PokerTable table;

    RefreshRoomAction(PokerTable table) {
        this.table = table;
    }
    
    public final void execute() {
        PokerTable.raiseMore(table);
    }
}
