/**
 * Sends the profile to the server only if a field was edited, then returns to the main menu.
 */
final class ExitCallback implements ActionHandler {

	private PlayerInfoScreen screen;

	ExitCallback(PlayerInfoScreen screen) {
		this.screen = screen;
	}

	public final void execute() {
		if (screen.editing) {
			NetworkClient.getInstance().updateProfile(screen.info);
		}
		Display2.mainMenu.show();
	}
}
