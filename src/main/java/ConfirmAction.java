/**
 * Closes the display first, then sends the battle screen's target id and slot to TableService with
 * true; the menu argument is unused.
 */
final class ConfirmAction implements ActionHandler {

    ConfirmAction(InGameMenuAction menu) {
    }

    public final void execute() {
        Display2.closeDialog();
        TableService.getInstance().sendTarget(BattleScreen.getInstance().targetId, BattleScreen.getInstance().targetSlot, true);
    }
}
