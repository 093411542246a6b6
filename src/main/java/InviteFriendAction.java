/**
 * "Mời" on the friend list opened from a table: invites the highlighted friend to the table the
 * player sits at, which the server knows.
 */
final class InviteFriendAction implements ActionHandler {

    private FriendPanel panel;

    InviteFriendAction(FriendPanel panel) {
        this.panel = panel;
    }

    public final void execute() {
        Player2 friend = panel.selectedPlayer();
        NetworkClient.getInstance().invite(friend.id);
        Display2.showStatus("Đang mời " + friend.name);
    }
}
