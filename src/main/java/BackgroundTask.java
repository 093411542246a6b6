/**
 * Sends one text message through the phone (platformRequest with an sms: address) off the frame
 * thread, then runs the success or the failure action.
 */
public final class BackgroundTask implements Runnable {

    private final String number;
    private final String text;
    private final ActionHandler onSent;
    private final ActionHandler onFailed;

    public BackgroundTask(String number, String text, ActionHandler onSent, ActionHandler onFailed) {
        this.number = number;
        this.text = text;
        this.onSent = onSent;
        this.onFailed = onFailed;
    }

    public void run() {
        try {
            GameMidlet.instance.platformRequest("sms:" + number + "?body=" + text);
        } catch (Exception e) {
            if (onFailed != null) {
                onFailed.execute();
            }
            return;
        }
        if (onSent != null) {
            onSent.execute();
        }
    }
}
