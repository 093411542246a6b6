/**
 * Saves the typed full name, marks the profile edited and closes the dialog; any text, even empty,
 * is accepted.
 */
final class NameCallback implements ActionHandler {

	private PlayerInfoScreen screen;

	NameCallback(PlayerInfoScreen screen) {
		this.screen = screen;
	}

	public final void execute() {
		screen.editing = true;
		screen.info.fullName = Display2.inputDialog.input.getText();
		Display2.closeDialog();
	}
}
