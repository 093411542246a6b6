/**
 * Sends a player request for this room and table, naming the player captured when the action was
 * built.
 */
final class SendPlayAction implements ActionHandler {

    private TableScreen room;
    private final Player2 player;

    SendPlayAction(TableScreen roomScreen, Player2 player) {
        room = roomScreen;
        this.player = player;
    }

    public void execute() {
        NetworkClient.getInstance().sendPlayer(room.room, room.table, player.id);
    }
}
