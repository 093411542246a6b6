/**
 * Closes the display, shows a status line, then requests the table list for the room held by
 * ContextRef; the menu argument is unused.
 */
final class LoadTableListAction implements ActionHandler {

    LoadTableListAction(RoomNetwork menu) {
    }

    public final void execute() {
        Display2.closeDialog();
        Display2.showStatus("Lấy danh sách bàn..");
        NetworkClient.getInstance().joinRoom(ContextRef.getInstance().roomId);
    }
}
