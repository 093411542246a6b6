/**
 * Opens the shared input dialog asking for a friend's name, with two handlers bound to the panel.
 */
final class AddFriendAction2 implements ActionHandler {

    private FriendPanel panel;

    AddFriendAction2(FriendPanel panel) {
        this.panel = panel;
    }

    public void execute() {

        Display2.inputDialog.show(
                "Nhập tên bạn muốn thêm:",
                new FriendNameHandler(panel),
                new FriendAddHandler(panel),
                3);

        // The dialog is made current only after show has set it up.
        Display2.currentDialog = Display2.inputDialog;
    }
}
