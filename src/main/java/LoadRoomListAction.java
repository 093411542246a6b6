/**
 * Closes the dialog, shows a waiting notice, then requests the list for the table screen's
 * tableId.
 */
final class LoadRoomListAction implements ActionHandler {
    LoadRoomListAction(TableNetwork network) {
    }
    
    public final void execute() {
        Display2.closeDialog();
        Display2.showStatus("Lấy danh sách phòng..");
        NetworkClient.getInstance().joinRoom(PokerTable.getInstance().roomId);
    }
}
