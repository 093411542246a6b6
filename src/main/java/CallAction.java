/**
 * The "Tố" soft key (also run by "Tố thêm"): asks for the amount to raise, which SetBetAction adds.
 */
final class CallAction implements ActionHandler {
    private PokerTable table;

    CallAction(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        PokerTable.showRaisePrompt(table);
    }
}
