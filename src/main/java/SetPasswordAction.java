/**
 * Action to set a password protection on the current game table.
 */
final class SetPasswordAction implements ActionHandler {

    /**
     * Supplies the room and table ids sent with the password.
     */
    private GameTable table;

    SetPasswordAction(GameTable table) {
        this.table = table;
    }

    public final void execute() {
        // The password is whatever text the shared dialog holds; nothing returned by sendPassword
        // is checked before the message below.
        NetworkClient.getInstance().sendPassword(this.table.roomId, this.table.tableId, Display2.inputDialog.input.getText());
        Display2.showMessage("Đã đặt mật khẩu cho bàn chơi. Không ai vào được nếu không biết mật khẩu");
    }
}
