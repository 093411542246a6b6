/**
 * Shows the main menu; the settings screen argument is ignored.
 */
final class CloseCallback2 implements ActionHandler {

	CloseCallback2(SettingsScreen screen) {
	}

	public final void execute() {
		Display2.mainMenu.show();
	}
}
