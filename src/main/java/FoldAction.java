/**
 * The "Up Bỏ" soft key: asks "Bạn chắc muốn úp bỏ không?" before folding.
 */
final class FoldAction implements ActionHandler {
    private PokerTable table;

    FoldAction(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        PokerTable.confirmFold(table);
    }
}
