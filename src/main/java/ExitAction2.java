/**
 * Action that shows the waiting indicator, then sends network request 0.
 */
final class ExitAction2 implements ActionHandler {

    ExitAction2() {
    }

    public final void execute() {
        Display2.showStatus();
        NetworkClient.getInstance().requestTopScoreList(0);
    }
}
