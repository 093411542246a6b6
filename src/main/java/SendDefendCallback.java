/**
 * Sends the room and table with action value 3 through sendTwoBytesAndInt.
 */
final class SendDefendCallback implements ActionHandler {

	private GameTable screen;

	SendDefendCallback(GameTable screen) {
		this.screen = screen;
	}

	public final void execute() {
		PacketSender.getInstance().sendTwoBytesAndInt(screen.roomId, screen.tableId, 3);
	}
}
