/**
 * The "4 người" item of the table screen's seat-count menu: asks the server for 4 seats.
 */
final class FourPlayersAction implements ActionHandler {

    private TableScreen table;

    FourPlayersAction(TableScreen table) {
        this.table = table;
    }

    public final void execute() {
        ActionSender.getInstance().sendSeatCount(this.table.room, this.table.table, 4);
    }
}
