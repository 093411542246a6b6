/**
 * Delegates to PokerTable.dequeueRound for the stored table screen.
 */
final class ToggleMenuAction implements ActionHandler {
    private PokerTable roomScreen;

    ToggleMenuAction(PokerTable roomScreen) {
        this.roomScreen = roomScreen;
    }
    
    public final void execute() {
        PokerTable.dequeueRound(roomScreen);
    }
}
