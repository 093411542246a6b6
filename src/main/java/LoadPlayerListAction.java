/**
 * Closes the dialog, shows a waiting notice, then requests the list for RoomListData's selected
 * id.
 */
final class LoadPlayerListAction implements ActionHandler {
    LoadPlayerListAction(RoomNetwork context) {
    }
    
    public final void execute() {
        Display2.closeDialog();
        Display2.showStatus("Lấy danh sách bàn..");
        NetworkClient.getInstance().joinRoom(RoomListData.getInstance().roomId);
    }
}
