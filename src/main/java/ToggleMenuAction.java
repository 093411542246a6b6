/**
 * Delegates to PokerTable.dequeueRound for the stored table screen.
 */
final class ToggleMenuAction implements ActionHandler {
    private PokerTable table;

    ToggleMenuAction(PokerTable table) {
        this.table = table;
    }
    
    public final void execute() {
        PokerTable.dequeueRound(table);
    }
}
