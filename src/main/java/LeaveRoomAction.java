/**
 * Sends the current room and table ids with the flag false, then closes the dialog.
 */
final class LeaveRoomAction implements ActionHandler {
    LeaveRoomAction(RoomNetwork context) {
    }
    
    public final void execute() {
        MessageSender.getInstance().sendDraw(BattleScreen.getInstance().room, BattleScreen.getInstance().table, false);
        Display2.closeDialog();
    }
}
