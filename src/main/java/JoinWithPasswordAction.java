/**
 * Takes the TableSeat at the owner's selectedIndex, which must be in range, and sends a join with
 * the room id, that seat's tableId and the input text, then shows a waiting notice and closes the
 * dialog.
 */
final class JoinWithPasswordAction implements ActionHandler {
    private DeckManager owner;

    JoinWithPasswordAction(DeckManager deck) {
        owner = deck;
    }
    
    public final void execute() {
        TableSeat s = (TableSeat) owner.tables.elementAt(owner.selectedIndex);
        NetworkClient.getInstance().joinWithPassword(owner.roomId, s.tableId, Display2.inputDialog.input.getText());
        Display2.showStatus("Vào bàn với password..");
        Display2.closeDialog();
    }
}
