/**
 * Closes the dialog, then sends the current room and table ids with the flag true.
 */
final class EnterRoomAction2 implements ActionHandler {
    EnterRoomAction2(RoomNetwork context) {
    }
    
    public final void execute() {
        Display2.closeDialog();
        MessageSender.getInstance().sendDraw(BattleScreen.getInstance().room, BattleScreen.getInstance().table, true);
    }
}
