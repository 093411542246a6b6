/**
 * "Đóng" of the add-friend dialog: closes it.
 */
final class FriendAddHandler implements ActionHandler {

    FriendAddHandler(FriendPanel panel) {
    }

    public final void execute() {
        Display2.closeDialog();
    }
}
