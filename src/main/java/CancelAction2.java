/**
 * Closes the current dialog when performed; it keeps no state.
 */
final class CancelAction2 implements ActionHandler {

    CancelAction2(PlayerInfoScreen panel) {
    }

    public void execute() {
        Display2.closeDialog();
    }
}
