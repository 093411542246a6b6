/**
 * The "Có" of the fold confirmation: marks the local seat folded before any reply, shows a wait
 * notice, then sends the fold with the screen's roomId and tableId.
 */
final class ConfirmCreateRoomAction implements ActionHandler {
    private PokerTable table;

    ConfirmCreateRoomAction(PokerTable table) {
        this.table = table;
    }
    
    public final void execute() {
        PokerTable.getFoldedSeats(table)[table.mySeat] = true;
        Display2.showStatus("Xin chờ");
        Network.getInstance().fold(table.roomId, table.tableId);
    }
}
