/**
 * Action that only closes the current dialog; the table screen is ignored.
 */
final class CloseRoomDialogAction implements ActionHandler {
    CloseRoomDialogAction(PokerTable roomScreen) {
    }
    
    public final void execute() {
        Display2.closeDialog();
    }
}
