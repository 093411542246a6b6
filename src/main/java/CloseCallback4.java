/**
 * Closes the dialog; the screen argument is ignored.
 */
final class CloseCallback4 implements ActionHandler {

	CloseCallback4(PlayerInfoScreen screen) {
	}

	public final void execute() {
		Display2.closeDialog();
	}
}
