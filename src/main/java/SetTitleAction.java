/**
 * Copies the shared input dialog's text into the panel's info idNumber, marks the panel as editing,
 * and closes the dialog.
 */
final class SetTitleAction implements ActionHandler {

    private PlayerInfoScreen panel;

    SetTitleAction(PlayerInfoScreen panel) {
        this.panel = panel;
    }

    public void execute() {
        panel.editing = true;
        panel.info.idNumber = Display2.inputDialog.input.getText();
        Display2.closeDialog();
    }
}
