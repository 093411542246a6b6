/**
 * Sends the current zone and table ids with the flag false, then closes the dialog.
 */
final class LeaveRoomAction implements ActionHandler {
    LeaveRoomAction(MenuContext context) {
    }
    
    public final void execute() {
        MessageSender.getInstance().sendBooleanFlag(GameTableData.getInstance().zoneId, GameTableData.getInstance().tableId, false);
        Display2.closeDialog();
    }
}
