/**
 * The "Rời bàn" item of the table screen's menu: leaves, after a confirmation while the local
 * player is ready for a round (TableScreen.showLeaveConfirm).
 */
final class LeaveConfirmAction implements ActionHandler {

    private TableScreen table;

    LeaveConfirmAction(TableScreen table) {
        this.table = table;
    }

    public final void execute() {
        this.table.showLeaveConfirm();
    }
}
