/**
 * Delegates to PokerTable.timeoutAction for the stored table screen.
 */
final class RefreshRoomAction implements ActionHandler {
    private PokerTable roomScreen;

    RefreshRoomAction(PokerTable roomScreen) {
        this.roomScreen = roomScreen;
    }
    
    public final void execute() {
        PokerTable.timeoutAction(roomScreen);
    }
}
