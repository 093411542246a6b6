/**
 * Sends a player request for this room and table, naming the player captured when the action was
 * built.
 */
final class SendPlayAction implements ActionHandler {

    private TableScreen table;
    private final Player2 player;

    SendPlayAction(TableScreen table, Player2 player) {
        this.table = table;
        this.player = player;
    }

    public void execute() {
        NetworkClient.getInstance().kickPlayer(table.room, table.table, player.id);
    }
}
