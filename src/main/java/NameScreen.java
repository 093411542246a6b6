import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The quick-chat line of the table screens. A letter typed at a table opens it; further keys edit
 * it, Enter or the centre key hands the text to the table's sendChat, and Escape empties and
 * closes it.
 */
public final class NameScreen {

    private static NameScreen instance;

    public TextInput input = new TextInput();
    public boolean active;
    private final ActionHandler clear = new ClearInputAction(this);

    public static NameScreen getInstance() {
        if (instance == null) {
            instance = new NameScreen();
        }
        return instance;
    }

    private NameScreen() {
        input.x = 4;
        input.y = Display2.screenHeight - 2 * BaseScreen.lineHeight - 12;
        input.width = Display2.screenWidth - 8;
        input.height = BaseScreen.lineHeight;
        input.enabled = true;
    }

    public void handleKey(int keyCode, TableListener owner) {
        boolean letter = (keyCode >= 'a' && keyCode <= 'z') || (keyCode >= 'A' && keyCode <= 'Z');
        if (!active) {
            if (!letter) {
                return;
            }
            active = true;
            input.setText("");
        }
        if (keyCode == '\n' || keyCode == '\r' || (keyCode < 0 && GameMidlet.canvas.getGameAction(keyCode) == Canvas.FIRE)) {
            if (input.getText().length() > 0) {
                owner.sendChat(input.getText());
            }
            clear.execute();
        } else if (keyCode == 27) {
            clear.execute();
        } else {
            input.keyPressed(keyCode);
        }
    }

    public void paint(Graphics g) {
        input.paint(g);
    }
}
