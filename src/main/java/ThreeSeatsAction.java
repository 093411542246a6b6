/**
 * The owner's "3 người" item: sets the table to 3 seats (request 56: room, table, count).
 */
final class ThreeSeatsAction implements ActionHandler {
    private PokerTable table;

    ThreeSeatsAction(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        PacketSender.getInstance().sendSeatCount(table.roomId, table.tableId, 3);
    }
}
