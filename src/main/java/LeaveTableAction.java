/**
 * Sends the battle screen's room and table to MessageSender with false, then closes the
 * display; the menu argument is unused.
 */
final class LeaveTableAction implements ActionHandler {

    LeaveTableAction(RoomNetwork menu) {
    }

    public final void execute() {
        MessageSender.getInstance().sendDraw(BattleScreen.getInstance().room, BattleScreen.getInstance().table, false);
        Display2.closeDialog();
    }
}
