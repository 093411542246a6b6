/**
 * "Oncash" in the top-up choice: asks for the VDC-Net2e Oncash card's serial, then for its code,
 * and sends both to the server, whose answer replaces the wait notice. Each step is this action
 * again, as the OK of the input dialog.
 */
final class OncashTopUpAction implements ActionHandler {

    private int step;
    private String serial;

    OncashTopUpAction(WheelMenuScreen screen) {
    }

    public final void execute() {
        if (step == 0) {
            ask("Nhập số seri thẻ VDC-Net2e Oncash:");
        } else if (step == 1) {
            serial = Display2.inputDialog.input.getText();
            ask("Nhập mã thẻ:");
        } else {
            String code = Display2.inputDialog.input.getText();
            step = 0;
            Display2.closeDialog();
            NetworkClient.getInstance().chargeCard(serial, code);
            Display2.showStatus("Đang nạp tiền..");
            return;
        }
        step++;
    }

    private void ask(String prompt) {
        Display2.closeDialog();
        Display2.inputDialog.show(prompt, this, new CloseAction2(null), 0);
        Display2.currentDialog = Display2.inputDialog;
    }
}
