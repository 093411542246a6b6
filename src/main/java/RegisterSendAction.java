/**
 * Shows the success message first, then sends an SMS to target whose text is command, body, a
 * space and the register screen's input text, read at execute time.
 */
final class RegisterSendAction implements ActionHandler {
    private final String command;

    private final String body;

    private final String target;
    
    RegisterSendAction(ActionContext context,
            String command, String body, String target) {
        this.command = command;
        this.body = body;
        this.target = target;
    }
    
    public final void execute() {
        Display2.showMessage("Đã gửi thông tin đăng ký thành công. Xin thoát game và chờ giây lát.");
        NetworkClient.getInstance().sendSms(command + body + " " + Display2.inputDialog.input.getText(), target);
    }
}
