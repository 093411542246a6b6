/**
 * Opens the match menu (BattleScreen.openMenu).
 */
final class BattleMenuCallback implements ActionHandler {

	private BattleScreen screen;

	BattleMenuCallback(BattleScreen screen) {
		this.screen = screen;
	}

	public final void execute() {
		screen.openMenu();
	}
}
