/**
 * Closes the display first, then sends the battle screen's room and table to MessageSender with
 * true; the menu argument is unused.
 */
final class ConfirmAction implements ActionHandler {

    ConfirmAction(RoomNetwork menu) {
    }

    public final void execute() {
        Display2.closeDialog();
        MessageSender.getInstance().sendDraw(BattleScreen.getInstance().room, BattleScreen.getInstance().table, true);
    }
}
