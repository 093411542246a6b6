/**
 * Action that only closes the current dialog; the table screen is ignored.
 */
final class CloseRoomDialogAction implements ActionHandler {
    CloseRoomDialogAction(PokerTable table) {
    }
    
    public final void execute() {
        Display2.closeDialog();
    }
}
