/**
 * "Chọn" on the server list: connects to the highlighted server and logs in.
 */
final class SelectServerAction implements ActionHandler {

    private ServerListScreen screen;

    SelectServerAction(ServerListScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        screen.connect();
    }
}
