/**
 * Sets the table password to the text in the shared input screen's field, then tells the player it
 * is set.
 */
final class SetPasswordCallback implements ActionHandler {

	private GameTable screen;

	SetPasswordCallback(GameTable screen) {
		this.screen = screen;
	}

	public final void execute() {
		NetworkClient.getInstance().sendPassword(screen.roomId, screen.tableId, Display2.inputDialog.input.getText());
		Display2.showMessage("Đã đặt mật khẩu cho bàn chơi. Không ai vào được nếu không biết mật khẩu");
	}
}
