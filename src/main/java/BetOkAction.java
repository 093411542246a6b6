/**
 * The "OK" of the table screen's "Số tiền cược" dialog. Text that is not a number and a negative
 * amount leave the dialog open; an amount above the local balance is refused with a notice; any
 * other amount is sent as the table bet, which the server answers with the new bet (19).
 */
final class BetOkAction implements ActionHandler {

    private TableScreen table;

    BetOkAction(TableScreen table) {
        this.table = table;
    }

    public final void execute() {
        int amount;
        try {
            amount = Integer.parseInt(Display2.inputDialog.input.getText());
        } catch (NumberFormatException e) {
            return;
        }
        if (amount < 0) {
            return;
        }
        TableScreen.restoreDefaultPopup();
        int balance = GameMidlet.localPlayer.balances[NetworkClient.goldIndex];
        if (amount > balance) {
            Display2.showMessage("Bạn chỉ có " + balance + " gold. Bạn chỉ có thể đặt tối đa được bao nhiêu đây.");
            return;
        }
        NetworkClient.getInstance().sendBet(this.table.room, this.table.table, amount);
    }
}
