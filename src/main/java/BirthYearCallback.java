/**
 * Stores the birth year typed in the input screen when it lies between 1930 and 2008 inclusive.
 */
final class BirthYearCallback implements ActionHandler {

	private PlayerInfoScreen screen;

	BirthYearCallback(PlayerInfoScreen screen) {
		this.screen = screen;
	}

	public final void execute() {
		screen.editing = true;
		short year = 0;
		try {
			year = Short.parseShort(Display2.inputDialog.input.getText());
		} catch (Exception e) {
		}
		// Unparsable text leaves the year at 0, which fails this check. The dialog then stays
		// open, though editing is already marked.
		if (year < 1930 || year > 2008) {
			return;
		}
		screen.info.birthYear = year;
		Display2.closeDialog();
	}
}
