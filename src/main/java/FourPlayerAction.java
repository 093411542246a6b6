/**
 * "4 người": sends the table's seat count 4, as SendAttackCallback sends 2 and SendDefendCallback 3.
 */
final class FourPlayerAction implements ActionHandler {

    private GameTable table;

    FourPlayerAction(GameTable table) {
        this.table = table;
    }

    public final void execute() {
        PacketSender.getInstance().sendSeatCount(this.table.roomId, this.table.tableId, 4);
    }
}
