/**
 * Sets gender to 0, beside the 1 and 2 used by the male and female choices, and marks the profile
 * edited.
 */
final class UnknownGenderCallback implements ActionHandler {

	private PlayerInfoScreen screen;

	UnknownGenderCallback(PlayerInfoScreen screen) {
		this.screen = screen;
	}

	public final void execute() {
		screen.editing = true;
		screen.info.gender = 0;
	}
}
