/**
 * The ready key of GameTable: toggles the local player's ready state through tryReady.
 */
final class ConfirmAction2 implements ActionHandler {
    private GameTable gameScreen;

    ConfirmAction2(GameTable gameScreen) {
        this.gameScreen = gameScreen;
    }
    
    public final void execute() {
        GameTable.tryReady(gameScreen);
    }
}
