/**
 * Action that only hides the loading indicator; its constructor argument is not stored.
 */
final class UpdateAction implements ActionHandler {

    UpdateAction(ResultScreen resultScreen) {
    }

    public final void execute() {
        Display2.closeDialog();
    }
}
