/**
 * Sends the room and table with action value 2 through sendSeatCount.
 */
final class SendAttackCallback implements ActionHandler {

	private GameTable screen;

	SendAttackCallback(GameTable screen) {
		this.screen = screen;
	}

	public final void execute() {
		PacketSender.getInstance().sendSeatCount(screen.roomId, screen.tableId, 2);
	}
}
