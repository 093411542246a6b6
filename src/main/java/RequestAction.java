/**
 * Action that sends network command 0 and does nothing else.
 */
final class RequestAction implements ActionHandler {

    public final void execute() {
        NetworkClient.getInstance().requestTopGoldList(0);
    }
}
