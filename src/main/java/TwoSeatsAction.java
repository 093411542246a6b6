/**
 * The owner's "Solo 2 người" item: sets the table to 2 seats (request 56: room, table, count).
 */
final class TwoSeatsAction implements ActionHandler {
    private PokerTable table;

    TwoSeatsAction(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        PacketSender.getInstance().sendSeatCount(table.roomId, table.tableId, 2);
    }
}
