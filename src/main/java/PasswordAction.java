/**
 * The OK of the "Đặt mật khẩu" dialog: sends the typed text as the table password and tells the
 * owner; no reply is awaited.
 */
final class PasswordAction implements ActionHandler {
    private PokerTable table;

    PasswordAction(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        Display2.closeDialog();
        NetworkClient.getInstance().sendPassword(table.roomId, table.tableId, Display2.inputDialog.input.getText());
        Display2.showMessage("Đã đặt mật khẩu cho bàn chơi. Không ai vào được nếu không biết mật khẩu");
    }
}
