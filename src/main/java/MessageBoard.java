/*
 * The message board (TIN NHẮN), opened from the main menu and from the table screens with the
 * screen to go back to. It lists this session's messages, newest at the bottom; add puts one on
 * it. Opened from a table (a TableListener), "Viết" asks for a message, which goes to the table's
 * sendChat and onto the board; "Đóng" goes back to the screen it was opened from.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageBoard extends BaseScreen implements ActionHandler {

    private static Vector lines = new Vector();

    private BaseScreen back;

    public MessageBoard() {
        rightCommand = new MenuItem("Đóng", this);
    }

    /**
     * Puts a message at the bottom of the board.
     */
    public static void add(String text) {
        lines.addElement(text);
    }

    /**
     * Puts a table chat line on the board as "name: text", the name found among the table's
     * players (Player2).
     */
    public static void addChat(Vector players, int playerId, String text) {
        String name = "";
        for (int i = 0; i < players.size(); i++) {
            if (((Player2) players.elementAt(i)).id == playerId) {
                name = ((Player2) players.elementAt(i)).name;
            }
        }
        add(name + ": " + text);
    }

    /**
     * Shows the board over back, which "Đóng" returns to.
     */
    public final void open(BaseScreen back) {
        this.back = back;
        leftCommand = back instanceof TableListener ? new MenuItem("Viết", new MessageWriteAction((TableListener) back)) : null;
        show();
    }

    /**
     * "Đóng": back to the screen the board was opened from.
     */
    public final void execute() {
        (back == null ? Display2.mainMenu : back).show();
    }

    public final void paint(Graphics g) {
        BaseScreen.drawBackground(g);
        g.setColor(0x15469F);
        g.fillRect(0, 0, Display2.screenWidth, 25);
        TextRenderer.title.drawString(g, "TIN NHẮN", 10, 3, 0);
        int bottom = Display2.screenHeight - 30;
        int y = bottom;
        if (lines.size() == 0) {
            TextRenderer.regular.drawString(g, "(Chưa có tin nhắn)", Display2.centerX, 35, 2);
        }
        // Newest first from the bottom up, each message wrapped to the screen width.
        for (int i = lines.size() - 1; i >= 0 && y > 30; i--) {
            String[] wrapped = TextRenderer.regular.wrap((String) lines.elementAt(i), Display2.screenWidth - 20);
            for (int j = wrapped.length - 1; j >= 0 && y > 30; j--) {
                y -= TextRenderer.regular.lineHeight();
                if (y > 30) {
                    TextRenderer.regular.drawString(g, wrapped[j], 10, y, 0);
                }
            }
        }
        super.paint(g);
    }
}
