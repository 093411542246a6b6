/**
 * Sends the battle screen's target id and slot to TableService with false, then closes the
 * display; the menu argument is unused.
 */
final class LeaveTableAction implements ActionHandler {

    LeaveTableAction(InGameMenuAction menu) {
    }

    public final void execute() {
        TableService.getInstance().sendTarget(BattleScreen.getInstance().targetId, BattleScreen.getInstance().targetSlot, false);
        Display2.closeDialog();
    }
}
