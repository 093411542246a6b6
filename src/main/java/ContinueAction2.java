/**
 * "Tiếp tục" after a Tiến lên round: returns the table to the lobby state for the next round and
 * redraws it without the last played cards, as between rounds.
 */
final class ContinueAction2 implements ActionHandler {

    private GameTable table;

    ContinueAction2(GameTable table) {
        this.table = table;
    }

    public final void execute() {
        this.table.reset();
        this.table.drawStatus();
    }
}
