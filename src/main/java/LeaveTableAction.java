/**
 * Sends the battle screen's target id and slot to MessageSender with false, then closes the
 * display; the menu argument is unused.
 */
final class LeaveTableAction implements ActionHandler {

    LeaveTableAction(RoomNetwork menu) {
    }

    public final void execute() {
        MessageSender.getInstance().sendBooleanFlag(BattleScreen.getInstance().targetId, BattleScreen.getInstance().targetSlot, false);
        Display2.closeDialog();
    }
}
