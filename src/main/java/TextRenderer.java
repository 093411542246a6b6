import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in one platform font and colour, light colours with a dark shadow. The static instances are the game's text styles;
 * the last argument of drawString aligns the text: 0 left, 1 right, 2 centred, y being its top.
 */
public final class TextRenderer {

    public static final TextRenderer regular = new TextRenderer(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xFFFFFF);
    public static final TextRenderer normal = new TextRenderer(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x000000);
    public static final TextRenderer normalFont = normal;
    public static final TextRenderer mainFont = regular;
    public static final TextRenderer label = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_SMALL, 0x000000);
    public static final TextRenderer labelFont = label;
    public static final TextRenderer bigFont = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFFFF);
    public static final TextRenderer infoFont = regular;
    public static final TextRenderer title = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xFFFFFF);
    public static final TextRenderer titleFont = title;
    public static final TextRenderer large = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_LARGE, 0xFFFF00);
    public static final TextRenderer command = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFFFF);
    public static final TextRenderer accent = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFF00);
    public static final TextRenderer moneyFont = accent;
    public static final TextRenderer flashFont = new TextRenderer(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFF3030);
    public static final TextRenderer smallFont = regular;
    public static final TextRenderer timerFont = regular;

    private final Font font;
    private final int color;

    private TextRenderer(int style, int size, int color) {
        this.font = Font.getFont(Font.FACE_SYSTEM, style, size);
        this.color = color;
    }

    public void drawString(Graphics g, String text, int x, int y, int align) {
        g.setFont(font);
        int anchor = (align == 1 ? Graphics.RIGHT : align == 2 ? Graphics.HCENTER : Graphics.LEFT) | Graphics.TOP;
        if (color != 0x000000) {
            // Light text gets a dark shadow, so it reads on light and dark backgrounds alike.
            g.setColor(0x000000);
            g.drawString(text, x + 1, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public int lineHeight() {
        return font.getHeight();
    }

    /**
     * Breaks the text into lines no wider than maxWidth, at spaces where it can and at line
     * breaks always; a word longer than the width stands alone on its line.
     */
    public String[] wrap(String text, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int newline = text.indexOf('\n', start);
            String paragraph = text.substring(start, newline < 0 ? text.length() : newline);
            String line = "";
            int from = 0;
            while (from <= paragraph.length()) {
                int space = paragraph.indexOf(' ', from);
                String word = paragraph.substring(from, space < 0 ? paragraph.length() : space);
                String joined = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && font.stringWidth(joined) > maxWidth) {
                    lines.addElement(line);
                    line = word;
                } else {
                    line = joined;
                }
                if (space < 0) {
                    break;
                }
                from = space + 1;
            }
            lines.addElement(line);
            if (newline < 0) {
                break;
            }
            start = newline + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
