/**
 * Marks the local seat visible before any reply, shows a wait notice, then requests a seat with
 * the screen's tableId and seatId.
 */
final class ConfirmCreateRoomAction implements ActionHandler {
    private PokerTable roomScreen;

    ConfirmCreateRoomAction(PokerTable roomScreen) {
        this.roomScreen = roomScreen;
    }
    
    public final void execute() {
        roomScreen.visiblePlayers[roomScreen.mySeat] = true;
        Display2.showStatus("Xin chờ");
        Network.getInstance().requestSeat(roomScreen.tableId, roomScreen.seatId);
    }
}
