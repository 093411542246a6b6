/**
 * Copies the shared input dialog's text into the panel's info address, marks the panel as editing,
 * and closes the dialog.
 */
final class SetNickAction implements ActionHandler {

    private PlayerInfoScreen panel;

    SetNickAction(PlayerInfoScreen panel) {
        this.panel = panel;
    }

    public void execute() {
        panel.editing = true;
        panel.info.address = Display2.inputDialog.input.getText();
        Display2.closeDialog();
    }
}
