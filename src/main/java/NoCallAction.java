/**
 * The "Ko tố" soft key: ends the turn with the bet as it stands (a check).
 */
final class NoCallAction implements ActionHandler {
    private PokerTable table;

    NoCallAction(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        PokerTable.keepBet(table);
    }
}
