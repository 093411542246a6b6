/**
 * The "Tin nhắn" menu item: opens the message board for this table.
 */
final class ChatAction2 implements ActionHandler {
    private PokerTable table;

    ChatAction2(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        table.openMessages();
    }
}
