/**
 * The "Có" of "Bạn có chắc muốn thoát?": leaves the table the same way as LeaveAction2.
 */
final class QuitYesAction implements ActionHandler {
    private PokerTable table;

    QuitYesAction(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        new LeaveAction2(table).execute();
    }
}
