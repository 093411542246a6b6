/**
 * The "Kết bạn với" menu item: lists the other seated players, each added as a friend by AddPlayerAction2.
 */
final class FriendAction implements ActionHandler {
    private PokerTable table;

    FriendAction(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        table.showAddFriendMenu();
    }
}
