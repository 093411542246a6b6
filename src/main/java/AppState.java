/**
 * Lazily created shared holder of the lobby ActionContext and a Handler slot.
 * As the connection's listener it routes each packet: lobby codes (100 and up) to ActionContext,
 * every other code to the handler of the game being played, set in handler. Lobby packets are
 * handled between frames, so a reply never lands in the frame that sent its request.
 */
public final class AppState implements Handler {

    public ActionContext lobby = new ActionContext();
    public Handler handler;

    private static AppState instance;

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    /** Held by the frame loop (GameController) for each frame and here for each lobby packet. */
    static final Object FRAME_LOCK = new Object();

    public void handleMessage(Packet packet) {
        if (packet.command >= ActionContext.FIRST_CODE) {
            synchronized (FRAME_LOCK) {
                lobby.handleMessage(packet);
            }
        } else if (handler != null) {
            handler.handleMessage(packet);
        }
    }
}
