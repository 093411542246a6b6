/**
 * Soft-key action that asks its table screen to start the game through startGame.
 */
final class StartGameAction implements ActionHandler {

    StartGameAction(TableScreen tableScreen) {
        table = tableScreen;
    }

    public final void execute() {
        table.startGame();
    }

    private TableScreen table;
}
