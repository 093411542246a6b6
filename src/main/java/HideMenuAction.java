/**
 * Delegates to PokerTable.retryTurn for the stored table screen.
 */
final class HideMenuAction implements ActionHandler {
    private PokerTable roomScreen;

    HideMenuAction(PokerTable roomScreen) {
        this.roomScreen = roomScreen;
    }
    
    public final void execute() {
        PokerTable.retryTurn(roomScreen);
    }
}
