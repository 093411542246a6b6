/**
 * Sets gender to 1 and marks the profile edited.
 */
final class MaleCallback implements ActionHandler {

	private PlayerInfoScreen screen;

	MaleCallback(PlayerInfoScreen screen) {
		this.screen = screen;
	}

	public final void execute() {
		screen.editing = true;
		screen.info.gender = 1;
	}
}
