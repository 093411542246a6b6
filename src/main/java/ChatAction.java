/**
 * Soft-key action that opens the message board for its table screen.
 */
final class ChatAction implements ActionHandler {

    ChatAction(TableScreen tablescreen) {
        table = tablescreen;
    }

    public final void execute() {
        table.openBoard();
    }

    private TableScreen table;
}
