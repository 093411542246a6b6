/**
 * Action that only closes the current dialog; the context argument is ignored.
 */
final class CloseAction2 implements ActionHandler {
    CloseAction2(ActionContext context) {
    }
    
    public final void execute() {
        Display2.closeDialog();
    }
}
