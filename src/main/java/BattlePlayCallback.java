/**
 * Sends the selected cell as the local move (BattleScreen.sendPendingMove); nothing goes out
 * while no move may be played.
 */
final class BattlePlayCallback implements ActionHandler {

	private BattleScreen screen;

	BattlePlayCallback(BattleScreen screen) {
		this.screen = screen;
	}

	public final void execute() {
		BattleScreen.sendPendingMove(screen);
	}
}
