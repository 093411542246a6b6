/**
 * The "OK" of the table screen's "Đặt mật khẩu" dialog: sends the typed password for this table.
 */
final class PasswordOkAction implements ActionHandler {

    private TableScreen table;

    PasswordOkAction(TableScreen table) {
        this.table = table;
    }

    public final void execute() {
        NetworkClient.getInstance().sendPassword(this.table.room, this.table.table, Display2.inputDialog.input.getText());
        Display2.showMessage("Đã đặt mật khẩu cho bàn chơi. Không ai vào được nếu không biết mật khẩu");
    }
}
