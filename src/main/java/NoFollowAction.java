/**
 * The "Ko theo" soft key, shown when the local stack is empty: ends the turn without adding chips.
 */
final class NoFollowAction implements ActionHandler {
    private PokerTable table;

    NoFollowAction(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        PokerTable.keepBet(table);
    }
}
