/**
 * Soft-key action that opens its table screen's list of other seated players for adding a friend.
 */
final class AddFriendAction implements ActionHandler {

    AddFriendAction(TableScreen tableScreen) {
        table = tableScreen;
    }

    public final void execute() {
        table.showAddFriendMenu();
    }

    private TableScreen table;
}
