/**
 * Receives the packets read from the server: AppState, which routes each one, ActionContext for
 * the lobby, and the packet handler of the game being played.
 */
public interface Handler {

    void handleMessage(Packet packet);
}
