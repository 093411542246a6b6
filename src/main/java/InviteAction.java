/**
 * "Mời bạn bè chơi": asks for the friend list to invite from (FriendPanel's "Mời"). One button
 * serves every table, so the body does not read the table's ids.
 */
final class InviteAction implements ActionHandler {

    InviteAction(GameTable table) {
    }

    public final void execute() {
        NetworkClient.getInstance().requestFriendList();
        Display2.showStatus("Lấy danh sách bạn bè..");
    }
}
