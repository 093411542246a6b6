/**
 * Action to add a player to the current game table.
 */
final class AddPlayerAction implements ActionHandler {

    private final Player2 player;

    /**
     * The table argument is ignored; only the player is kept.
     */
    AddPlayerAction(GameTable table, Player2 player) {
        this.player = player;
    }

    public final void execute() {
        // Sends the player's id, then shows a status line built from the player's name.
        NetworkClient.getInstance().addFriend(this.player.id);
        Display2.showStatus("Đang thêm " + this.player.name);
    }
}
