/**
 * The "Theo" soft key: puts in what the call needs, then sends the bet or offers a raise on top.
 */
final class FollowAction implements ActionHandler {
    private PokerTable table;

    FollowAction(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        PokerTable.follow(table);
    }
}
