/**
 * Leaves the table in order: closes it locally, shows a wait notice, resets the deck, asks the
 * server to leave, then refreshes the room.
 */
final class TradeCallback implements ActionHandler {

	private GameTable screen;

	TradeCallback(GameTable screen) {
		this.screen = screen;
	}

	public final void execute() {
		screen.reset();
		Display2.showStatus("Đang rời bàn");
		DeckManager.getInstance().reset();
		NetworkClient.getInstance().leaveTable(screen.roomId, screen.tableId);
		NetworkClient.getInstance().joinRoom(screen.roomId);
	}
}
