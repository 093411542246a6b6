/**
 * Sends an add request for the stored player's id and shows a waiting notice with that player's
 * name.
 */
final class AddPlayerAction2 implements ActionHandler {
    private final Player2 player;

    AddPlayerAction2(PokerTable table, Player2 p) {
        player = p;
    }
    
    public final void execute() {
        NetworkClient.getInstance().addFriend(player.id);
        Display2.showStatus("Đang thêm " + player.name);
    }
}
