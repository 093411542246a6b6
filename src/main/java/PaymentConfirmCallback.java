/**
 * Confirms a top-up. It shows the notice, then asks NetworkClient to send a charge whose text is
 * the item's message prefix followed by the local player's name, addressed to the item's
 * destination.
 */
final class PaymentConfirmCallback implements ActionHandler {

	private final ItemInfo item;

	PaymentConfirmCallback(ChargeScreen owner, ItemInfo item) {
		this.item = item;
	}

	public final void execute() {
		Display2.showMessage("Đã nạp tiền xong. Xin chờ tin nhắn xác nhận. Lưu ý bạn chỉ nạp được 1 lần trong 15 phút.");
		NetworkClient.getInstance().requestCharge(item.messagePrefix + GameMidlet.localPlayer.name, item.destination);
	}
}
