/**
 * "Thoát ngang": leaves the table in the middle of the match, which gives the opponent the win,
 * and asks for the room's table list (ContextRef.leave); the screen argument is unused.
 */
final class BattleLeaveCallback implements ActionHandler {

	BattleLeaveCallback(BattleScreen screen) {
	}

	public final void execute() {
		ContextRef.getInstance().leave();
	}
}
