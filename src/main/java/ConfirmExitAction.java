/**
 * "Có" in the exit confirmation: ends the MIDlet.
 */
final class ConfirmExitAction implements ActionHandler {

    ConfirmExitAction(WheelMenuScreen screen) {
    }

    public final void execute() {
        GameMidlet.instance.notifyDestroyed();
    }
}
