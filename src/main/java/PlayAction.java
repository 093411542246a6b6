/**
 * "Đánh" on the Tiến lên table: checks and plays the selected cards. On the Mậu binh table
 * (TableScreen, relabelled "Xong") it submits the arranged hand.
 */
final class PlayAction implements ActionHandler {

    private GameTable table;
    private TableScreen tableScreen;

    PlayAction(GameTable table) {
        this.table = table;
    }

    PlayAction(TableScreen table) {
        this.tableScreen = table;
    }

    public final void execute() {
        if (this.tableScreen != null) {
            ((GameTableScreen) this.tableScreen).submit();
            return;
        }
        this.table.playSelected();
    }
}
