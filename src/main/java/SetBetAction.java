/**
 * Parses the input text as a coin amount. Non-numeric input throws and is swallowed, a negative
 * amount leaves the dialog open, and any other amount closes it and is added after capping; with a
 * limit of 500, an input of 800 adds 500.
 */
final class SetBetAction implements ActionHandler {
    private PokerTable table;

    SetBetAction(PokerTable table) {
        this.table = table;
    }
    
    public final void execute() {
        try {
            int coins = Integer.parseInt(Display2.inputDialog.input.getText());
            if (coins < 0) {
                return;
            }
            Display2.closeDialog();
            // no more than the limit for this seat
            if (coins >= GameState.stacks[table.mySeat]) {
                coins = GameState.stacks[table.mySeat];
            }
            PokerTable.addRaise(table, coins);
        } catch (Exception e) {
            return;
        }
    }
}
