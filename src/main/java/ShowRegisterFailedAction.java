/**
 * Shows a fixed message saying the registration SMS could not be sent; the context is ignored.
 */
final class ShowRegisterFailedAction implements ActionHandler {
    ShowRegisterFailedAction(ActionContext context) {}
    
    public final void execute() {
        Display2.showMessage("Không thể gởi tin nhắn đăng ký. Xin kiểm tra tiền và thử khởi động lại game.");
    }
}
