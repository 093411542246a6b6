/**
 * Returns from a finished match to the caro table (BattleScreen.returnToPrevious); OK is the only
 * key once the match is over. The screen argument is unused.
 */
final class BattleOkCallback implements ActionHandler {

	BattleOkCallback(BattleScreen screen) {
	}

	public final void execute() {
		BattleScreen.returnToPrevious();
	}
}
