/**
 * Action that only closes the current dialog; the table screen is ignored.
 */
final class ReturnAction implements ActionHandler {
    ReturnAction(PokerTable table) {
    }
    
    public final void execute() {
        Display2.closeDialog();
    }
}
