/**
 * OK of the add-friend dialog: sends the typed name as a friend request and waits for the answer.
 */
final class FriendNameHandler implements ActionHandler {

    FriendNameHandler(FriendPanel panel) {
    }

    public final void execute() {
        String name = Display2.inputDialog.input.getText();
        Display2.closeDialog();
        NetworkClient.getInstance().addFriend(name);
        Display2.showStatus("Đang thêm " + name);
    }
}
