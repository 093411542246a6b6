/**
 * Sends the room and table with action value 3 through sendSeatCount.
 */
final class SendDefendCallback implements ActionHandler {

	private GameTable screen;

	SendDefendCallback(GameTable screen) {
		this.screen = screen;
	}

	public final void execute() {
		PacketSender.getInstance().sendSeatCount(screen.roomId, screen.tableId, 3);
	}
}
