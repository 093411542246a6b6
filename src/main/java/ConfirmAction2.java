/**
 * Delegates to GameScreen.confirmSelection for the stored screen.
 */
final class ConfirmAction2 implements ActionHandler {
    private GameScreen gameScreen;

    ConfirmAction2(GameScreen gameScreen) {
        this.gameScreen = gameScreen;
    }
    
    public final void execute() {
        GameScreen.confirmSelection(gameScreen);
    }
}
