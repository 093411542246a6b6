/**
 * The "Có" of the fold confirmation: marks the local seat folded before any reply, shows a wait
 * notice, then sends the fold with the screen's tableId and seatId.
 */
final class ConfirmCreateRoomAction implements ActionHandler {
    private PokerTable roomScreen;

    ConfirmCreateRoomAction(PokerTable roomScreen) {
        this.roomScreen = roomScreen;
    }
    
    public final void execute() {
        PokerTable.lockedSeats(roomScreen)[roomScreen.mySeat] = true;
        Display2.showStatus("Xin chờ");
        Network.getInstance().requestLeave(roomScreen.tableId, roomScreen.seatId);
    }
}
