/**
 * The owner's "Đầy đủ 5 người" item: sets the table to 5 seats (request 56: room, table, count).
 */
final class FiveSeatsAction implements ActionHandler {
    private PokerTable table;

    FiveSeatsAction(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        PacketSender.getInstance().sendSeatCount(table.roomId, table.tableId, 5);
    }
}
