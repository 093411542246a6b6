/**
 * The "Đóng" of the table screen's "Số tiền cược" dialog: closes it without sending anything.
 */
final class BetCancelAction implements ActionHandler {

    private TableScreen table;

    BetCancelAction(TableScreen table) {
        this.table = table;
    }

    public final void execute() {
        TableScreen.restoreDefaultPopup();
    }
}
