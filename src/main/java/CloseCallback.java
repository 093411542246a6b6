/**
 * Closes the current dialog; the screen argument is not kept.
 */
final class CloseCallback implements ActionHandler {

	CloseCallback(GameTable screen) {
	}

	public final void execute() {
		Display2.closeDialog();
	}
}
