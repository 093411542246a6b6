/**
 * "Không" in the exit confirmation: closes the dialog and stays in the game.
 */
final class CancelExitAction implements ActionHandler {

    CancelExitAction(WheelMenuScreen screen) {
    }

    public final void execute() {
        Display2.closeDialog();
    }
}
