/**
 * Action that only closes the current dialog; the context argument is ignored.
 */
final class ReturnToMenuAction implements ActionHandler {
    ReturnToMenuAction(ContextRef context) {
    }

    public final void execute() {
        Display2.closeDialog();
    }
}
