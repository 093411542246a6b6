/**
 * Leaves the table: closes the box, clears the hand so nothing of this table is drawn while the
 * replies are pending, resets the table list, then sends leave-table and asks for the table list of
 * the same room.
 */
final class LeaveAction2 implements ActionHandler {
    private PokerTable table;

    LeaveAction2(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        Display2.closeDialog();
        table.reset();
        Display2.showStatus("Đang rời bàn");
        DeckManager.getInstance().reset();
        NetworkClient.getInstance().leaveTable(table.roomId, table.tableId);
        NetworkClient.getInstance().joinRoom(table.roomId);
    }
}
