import javax.microedition.lcdui.Graphics;

/**
 * The moving backdrop of the wheel menu: light bands drifting across the upper screen, below the
 * top line where the menu writes the account name and version.
 */
public final class MenuBackground {

    private static final int TOP = 18;
    private int offset;

    public void reset() {
        offset = 0;
    }

    public void update() {
        offset = (offset + 1) % 40;
    }

    public void draw(Graphics g) {
        g.setColor(0x2A5CB0);
        g.fillRect(0, TOP, Display2.screenWidth, Display2.centerY + 40 - TOP);
        g.setColor(0x3C70C8);
        for (int x = offset - 40; x < Display2.screenWidth; x += 40) {
            g.fillRect(x, TOP, 20, Display2.centerY + 40 - TOP);
        }
    }
}
