/**
 * A table screen that the quick-chat line hands its typed text to.
 */
public interface TableListener {

    void sendChat(String text);
}
