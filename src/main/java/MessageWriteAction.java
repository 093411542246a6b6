/**
 * "Viết" on the message board opened from a table: asks for a message; its OK (this action again)
 * sends it to the table's chat and puts it on the board.
 */
final class MessageWriteAction implements ActionHandler {

    private TableListener table;

    MessageWriteAction(TableListener table) {
        this.table = table;
    }

    public final void execute() {
        if (Display2.currentDialog != Display2.inputDialog) {
            Display2.inputDialog.show("Tin nhắn:", this, new CloseAction2(null), 0);
            Display2.currentDialog = Display2.inputDialog;
            return;
        }
        String text = Display2.inputDialog.input.getText();
        Display2.closeDialog();
        if (text.length() > 0) {
            table.sendChat(text);
            MessageBoard.add("Bạn: " + text);
        }
    }
}
