/**
 * Action that closes the current dialog through Display2 when performed.
 */
final class ReturnAction2 implements ActionHandler {

    ReturnAction2(DeckManager deckManager) {
    }

    public void execute() {
        Display2.closeDialog();
    }
}
