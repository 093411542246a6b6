/**
 * Action to send a specific player in the current game table.
 */
final class SendPlayerAction implements ActionHandler {

    private final Player2 player;
    private GameTable table;

    SendPlayerAction(GameTable table, Player2 player) {
        this.table = table;
        this.player = player;
    }

    /**
     * Sends the table's room id, table id and the player's id; no message is shown.
     */
    public final void execute() {
        NetworkClient.getInstance().kickPlayer(this.table.roomId, this.table.tableId, this.player.id);
    }
}
