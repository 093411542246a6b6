/**
 * The owner's "4 người" item: sets the table to 4 seats (request 56: room, table, count).
 */
final class FourSeatsAction implements ActionHandler {
    private PokerTable table;

    FourSeatsAction(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        PacketSender.getInstance().sendSeatCount(table.roomId, table.tableId, 4);
    }
}
