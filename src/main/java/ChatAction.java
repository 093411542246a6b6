/**
 * Soft-key action that opens the message board for its table screen.
 */
final class ChatAction implements ActionHandler {

    ChatAction(TableScreen tableScreen) {
        table = tableScreen;
    }

    public final void execute() {
        table.openBoard();
    }

    private TableScreen table;
}
