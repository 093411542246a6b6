/**
 * Lazily created shared holder of the settings ActionContext and a Handler slot.
 * As the connection's listener it routes each packet: lobby codes (100 and up) to ActionContext,
 * every other code to the handler of the game being played, set in handler.
 */
public final class AppState implements Handler {

    public ActionContext settings = new ActionContext();
    public Handler handler;

    private static AppState instance;

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public void handleMessage(Packet packet) {
        if (packet.command >= ActionContext.FIRST_CODE) {
            settings.handleMessage(packet);
        } else if (handler != null) {
            handler.handleMessage(packet);
        }
    }
}
