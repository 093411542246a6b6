/**
 * The "3 người" item of the table screen's seat-count menu: asks the server for 3 seats.
 */
final class ThreePlayersAction implements ActionHandler {

    private TableScreen table;

    ThreePlayersAction(TableScreen table) {
        this.table = table;
    }

    public final void execute() {
        ActionSender.getInstance().sendSeatCount(this.table.room, this.table.table, 3);
    }
}
