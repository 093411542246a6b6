/**
 * Sends an invite for the stored player's id with the screen's tableId and seatId, read at execute
 * time.
 */
final class JoinSeatAction implements ActionHandler {

    private PokerTable roomScreen;

    private final Player2 player;

    JoinSeatAction(PokerTable roomScreen, Player2 p) {
        this.roomScreen = roomScreen;
        player = p;
    }
    
    public final void execute() {
        NetworkClient.getInstance().sendPlayer(roomScreen.tableId,
                roomScreen.seatId, player.id);
    }
}
