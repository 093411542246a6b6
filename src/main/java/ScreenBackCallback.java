/**
 * Shows the main menu; the owner argument is not kept.
 */
final class ScreenBackCallback implements ActionHandler {

	ScreenBackCallback(ChargeScreen owner) {
	}

	public final void execute() {
		Display2.mainMenu.show();
	}
}
