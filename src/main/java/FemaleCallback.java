/**
 * Sets gender to 2 and marks the profile edited.
 */
final class FemaleCallback implements ActionHandler {

	private PlayerInfoScreen screen;

	FemaleCallback(PlayerInfoScreen screen) {
		this.screen = screen;
	}

	public final void execute() {
		screen.editing = true;
		screen.info.gender = 2;
	}
}
