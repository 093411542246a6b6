/**
 * "Bắt đầu": the owner's start request on the Tiến lên table.
 */
final class TableStartAction implements ActionHandler {

    private GameTable table;

    TableStartAction(GameTable table) {
        this.table = table;
    }

    public final void execute() {
        this.table.tryStartGame();
    }
}
