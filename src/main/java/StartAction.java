/**
 * The owner's "Bắt đầu" soft key: asks the server to start the hand.
 */
final class StartAction implements ActionHandler {
    private PokerTable table;

    StartAction(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        table.requestStart();
    }
}
