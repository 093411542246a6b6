/**
 * "Bỏ lượt": asks whether to pass the turn.
 */
final class PassAction implements ActionHandler {

    private GameTable table;

    PassAction(GameTable table) {
        this.table = table;
    }

    public final void execute() {
        this.table.confirmPass();
    }
}
