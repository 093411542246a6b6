/**
 * The "Sẵn sàng" soft key: readies or unreadies the local player.
 */
final class ReadyAction2 implements ActionHandler {
    private PokerTable table;

    ReadyAction2(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        PokerTable.toggleReady(table);
    }
}
