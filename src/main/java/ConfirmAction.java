/**
 * Closes the display first, then sends the battle screen's target id and slot to MessageSender with
 * true; the menu argument is unused.
 */
final class ConfirmAction implements ActionHandler {

    ConfirmAction(RoomNetwork menu) {
    }

    public final void execute() {
        Display2.closeDialog();
        MessageSender.getInstance().sendBooleanFlag(BattleScreen.getInstance().targetId, BattleScreen.getInstance().targetSlot, true);
    }
}
