/**
 * Sends a friend request for the captured player's id and shows a progress message with that
 * player's name.
 */
final class AddPlayerAction3 implements ActionHandler {

    private final Player2 player;

    AddPlayerAction3(TableScreen table, Player2 player) {
        this.player = player;
    }

    public void execute() {
        NetworkClient.getInstance().addFriend(player.id);
        Display2.showStatus("Đang thêm " + player.name);
    }
}
