/**
 * Soft-key action that asks its table screen to start the game through joinGame.
 */
final class StartGameAction implements ActionHandler {

    StartGameAction(TableScreen tableScreen) {
        table = tableScreen;
    }

    public final void execute() {
        table.joinGame();
    }

    private TableScreen table;
}
