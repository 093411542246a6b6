/**
 * "Đóng" on the server list, the first screen: ends the MIDlet.
 */
final class CloseScreenAction implements ActionHandler {

    CloseScreenAction(ServerListScreen screen) {
    }

    public final void execute() {
        GameMidlet.instance.notifyDestroyed();
    }
}
