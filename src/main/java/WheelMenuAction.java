/**
 * "Menu" on the main menu: opens the phone form that sends an SMS to a friend.
 */
final class WheelMenuAction implements ActionHandler {

    private WheelMenuScreen screen;

    WheelMenuAction(WheelMenuScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        screen.showSendFriends("");
    }
}
