/**
 * The "Rời bàn" menu item: the leave confirmation, which tells what happens to the chips on the table.
 */
final class LeaveSeatAction implements ActionHandler {
    private PokerTable table;

    LeaveSeatAction(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        table.confirmStand();
    }
}
