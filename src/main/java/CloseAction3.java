/**
 * Closes the current dialog when performed; it keeps no state.
 */
final class CloseAction3 implements ActionHandler {

    CloseAction3(PlayerInfoScreen panel) {
    }

    public void execute() {
        Display2.closeDialog();
    }
}
