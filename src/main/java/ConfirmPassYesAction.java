/**
 * "Có" of "Bạn có chắc muốn bỏ lượt?": closes the box and passes, as the turn time-out does.
 */
final class ConfirmPassYesAction implements ActionHandler {

    private GameTable table;

    ConfirmPassYesAction(GameTable table) {
        this.table = table;
    }

    public final void execute() {
        Display2.closeDialog();
        // No turn until the server names the next player: the keys hide and no time-out pass
        // follows. Cleared before the send, whose answer may come first.
        this.table.currentPlayerId = -1;
        PacketSender.getInstance().sendPass(this.table.roomId, this.table.tableId);
    }
}
