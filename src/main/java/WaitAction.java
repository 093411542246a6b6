/**
 * The "Xin chờ" key of a table screen, shown while a request waits for the server's answer.
 * Pressing it does nothing.
 */
final class WaitAction implements ActionHandler {

    private TableScreen table;

    WaitAction(TableScreen table) {
        this.table = table;
    }

    public final void execute() {
    }
}
