/**
 * Opens the message board with the battle screen as its chat listener (BattleScreen.attach).
 */
final class BattleMessageCallback implements ActionHandler {

	private BattleScreen screen;

	BattleMessageCallback(BattleScreen screen) {
		this.screen = screen;
	}

	public final void execute() {
		screen.attach();
	}
}
