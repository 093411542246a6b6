/*
 * Asks the platform to open the stored URL, then ends the MIDlet. If the platform cannot handle
 * the request, the exception is swallowed before notifyDestroyed and the app keeps running.
 */
import javax.microedition.io.ConnectionNotFoundException;

final class OpenUrlAction implements ActionHandler {
    private final String url;

    OpenUrlAction(ActionContext context, String url) {
        this.url = url;
    }
    
    public final void execute() {
        try {
            GameMidlet.instance.platformRequest(url);
            GameMidlet.instance.notifyDestroyed();
        } catch (ConnectionNotFoundException e) {
        }
    }
}
