/**
 * Action that closes/dismisses the current context.
 */
final class CloseAction implements ActionHandler {

    /**
     * The table argument is neither stored nor used.
     */
    CloseAction(GameTable table) {
    }

    public final void execute() {
        Display2.closeDialog();
    }
}
