/**
 * "Thoát" on the main menu: asks whether to leave the game.
 */
final class WheelExitAction implements ActionHandler {

    private WheelMenuScreen screen;

    WheelExitAction(WheelMenuScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        screen.showExitConfirm();
    }
}
