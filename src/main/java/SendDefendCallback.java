/**
 * Sends the room and table with action value 3 through sendTwoBytesAndInt.
 */
final class SendDefendCallback implements ActionHandler {

	private GameScreen screen;

	SendDefendCallback(GameScreen screen) {
		this.screen = screen;
	}

	public final void execute() {
		PacketSender.getInstance().sendTwoBytesAndInt(screen.roomId, screen.tableId, 3);
	}
}
