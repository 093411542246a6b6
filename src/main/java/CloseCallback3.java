/**
 * Closes the dialog; the screen argument is ignored.
 */
final class CloseCallback3 implements ActionHandler {

	CloseCallback3(PlayerInfoScreen screen) {
	}

	public final void execute() {
		Display2.closeDialog();
	}
}
