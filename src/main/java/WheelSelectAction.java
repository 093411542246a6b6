/**
 * "Chọn" on the main menu: runs the item at the front of the ring.
 */
final class WheelSelectAction implements ActionHandler {

    private WheelMenuScreen screen;

    WheelSelectAction(WheelMenuScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        screen.runSelectedItem();
    }
}
