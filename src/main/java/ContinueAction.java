/**
 * The "Tiếp tục" soft key shown after a hand. On the Xì tố table (PokerTable) it clears the hand
 * and lays the seats out again, back to the wait before the next hand. On the Mậu binh table
 * (TableScreen) it is the key shown once the result is fully dealt: it clears the round, back to
 * the ready/start keys of the next one.
 */
final class ContinueAction implements ActionHandler {
    private PokerTable pokerTable;
    private TableScreen tableScreen;

    ContinueAction(PokerTable table) {
        pokerTable = table;
    }

    ContinueAction(TableScreen table) {
        tableScreen = table;
    }

    public final void execute() {
        if (pokerTable != null) {
            pokerTable.reset();
            PokerTable.rearrangeSeats(pokerTable);
        }
        if (tableScreen != null) {
            tableScreen.reset();
        }
    }
}
