/**
 * The "Solo 2 người" item of the table screen's seat-count menu: asks the server for 2 seats.
 */
final class TwoPlayersAction implements ActionHandler {

    private TableScreen table;

    TwoPlayersAction(TableScreen table) {
        this.table = table;
    }

    public final void execute() {
        ActionSender.getInstance().sendSeatCount(this.table.room, this.table.table, 2);
    }
}
