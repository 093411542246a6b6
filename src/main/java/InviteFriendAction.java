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
        NetworkClient.getInstance().invite(panel.selectedPlayer().id);
        Display2.showStatus("Đang mời " + panel.selectedPlayer().name);
    }
}
