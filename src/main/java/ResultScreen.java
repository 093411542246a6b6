/*
 * The result dialog of a Xì tố hand, shown by PokerTable.finishRound in Display2's dialog slot.
 * results holds one ItemData per player who still had cards: playerId the player id, avatarId the avatar
 * id, label the name, score the score won, percent that score as a percentage of the player's level
 * cap, amount the chips won or lost, and kind 1 for the winner and -1 for the others. Each row
 * shows the avatar, the name, "Thắng" or "Thua", the chips and the score; up and down scroll when
 * the rows do not fit. The OK key (UpdateAction) closes it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResultScreen extends Popup {

    public Vector results = new Vector();
    public int count;
    /**
     * First row drawn.
     */
    private int top;

    public ResultScreen() {
        centerCommand = new MenuItem("OK", new UpdateAction(this));
    }

    public final void handleInput() {
        if (Display2.keys[2] && top > 0) {
            top--;
        } else if (Display2.keys[8] && top < count - 1) {
            top++;
        }
        Display2.keys[2] = false;
        Display2.keys[8] = false;
        super.handleInput();
    }

    public final void paint(Graphics g) {
        BaseScreen.drawDimBackground(g);
        int lineHeight = TextRenderer.regular.lineHeight();
        int rowHeight = lineHeight * 2 + 4;
        int y = 4;
        TextRenderer.title.drawString(g, "Kết quả", Display2.centerX, y, 2);
        y += TextRenderer.title.lineHeight() + 4;
        int bottom = Display2.screenHeight - lineHeight - 10;
        for (int i = top; i < count && i < results.size(); i++) {
            ItemData row = (ItemData) results.elementAt(i);
            Image avatar = RecordStorage.getAvatar(row.avatarId).image;
            int height = rowHeight;
            if (avatar != null && avatar.getHeight() + 4 > height) {
                height = avatar.getHeight() + 4;
            }
            if (y + height > bottom && i > top) {
                break;
            }
            g.setColor(row.kind == 1 ? 0xFFF3B0 : 0xDCEBF7);
            g.fillRect(4, y, Display2.screenWidth - 8, height - 2);
            int x = 8;
            if (avatar != null) {
                g.drawImage(avatar, x, y + 1, Graphics.TOP | Graphics.LEFT);
                x += avatar.getWidth() + 4;
            }
            TextRenderer.label.drawString(g, row.label, x, y + 1, 0);
            TextRenderer.label.drawString(g, row.kind == 1 ? "Thắng" : "Thua", Display2.screenWidth - 8, y + 1, 1);
            TextRenderer.regular.drawString(g, signed(row.amount) + " gold", x, y + 1 + lineHeight, 0);
            TextRenderer.regular.drawString(g, signed(row.score) + " điểm (" + row.percent + "%)", Display2.screenWidth - 8, y + 1 + lineHeight, 1);
            y += height;
        }
        super.paint(g);
    }

    private static String signed(int value) {
        return value > 0 ? "+" + value : String.valueOf(value);
    }
}
