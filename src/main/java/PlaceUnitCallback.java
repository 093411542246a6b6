/**
 * Places a bet taken from the fee grid at the stored row and column, after checking it against the
 * player's balance in the active currency.
 */
final class PlaceUnitCallback implements ActionHandler {

	private GameTable screen;
	private final int row;
	private final int col;

	PlaceUnitCallback(GameTable screen, int row, int col) {
		this.screen = screen;
		this.row = row;
		this.col = col;
	}

	public final void execute() {
		int fee = RoomListScreen.entryFees[row][col];
		// A negative fee does nothing and leaves the dialog open.
		if (fee < 0) {
			return;
		}
		Display2.closeDialog();
		// With 500 gold and a fee of 1000, the player sees their balance and no bet is sent.
		if (fee > GameMidlet.localPlayer.balances[NetworkClient.goldIndex]) {
			StringBuffer sb = new StringBuffer("Bạn chỉ có ");
			sb.append(GameMidlet.localPlayer.balances[NetworkClient.goldIndex]);
			sb.append(" ");
			sb.append("gold");
			sb.append(". Bạn chỉ có thể đặt tối đa được bao nhiêu đây.");
			Display2.showMessage(sb.toString(), true);
			return;
		}
		NetworkClient.getInstance().sendBet(screen.roomId, screen.tableId, fee);
	}
}
