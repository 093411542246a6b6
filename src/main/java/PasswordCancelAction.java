/**
 * The "Đóng" of a table's "Đặt mật khẩu" dialog: closes the dialog without sending anything.
 */
final class PasswordCancelAction implements ActionHandler {

    PasswordCancelAction(PokerTable table) {
    }

    PasswordCancelAction(TableScreen table) {
    }

    public final void execute() {
        Display2.closeDialog();
    }
}
