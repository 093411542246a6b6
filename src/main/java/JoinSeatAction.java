/**
 * Sends a kick for the stored player's id with the screen's roomId and tableId, read at execute
 * time.
 */
final class JoinSeatAction implements ActionHandler {

    private PokerTable table;

    private final Player2 player;

    JoinSeatAction(PokerTable table, Player2 p) {
        this.table = table;
        player = p;
    }
    
    public final void execute() {
        NetworkClient.getInstance().kickPlayer(table.roomId,
                table.tableId, player.id);
    }
}
