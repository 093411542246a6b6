/**
 * Sends the current zone and table ids with the flag false, then closes the dialog.
 */
final class LeaveRoomAction implements ActionHandler {
    LeaveRoomAction(RoomNetwork context) {
    }
    
    public final void execute() {
        MessageSender.getInstance().sendBooleanFlag(BattleScreen.getInstance().targetId, BattleScreen.getInstance().targetSlot, false);
        Display2.closeDialog();
    }
}
