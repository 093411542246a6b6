/**
 * Action that only closes the current dialog; the deck argument is ignored.
 */
final class CloseMenuAction implements ActionHandler {
    CloseMenuAction(DeckManager deck) {
    }
    
    public final void execute() {
        Display2.closeDialog();
    }
}
