/**
 * The "Không" of the table screen's leave confirmation: closes the dialog and stays at the table.
 */
final class CancelLeaveAction implements ActionHandler {

    private TableScreen table;

    CancelLeaveAction(TableScreen table) {
        this.table = table;
    }

    public final void execute() {
        TableScreen.restoreDefaultPopup();
    }
}
