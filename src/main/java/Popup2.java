import javax.microedition.lcdui.Graphics;

/**
 * A speech bubble or floating text shown for a number of frames over the current screen. show
 * places it by seat direction: 0 bottom, 1 right, 2 top, 3 left, anything else the centre.
 */
public final class Popup2 {

    private String text = "";
    private int x;
    private int y;
    private int step;
    private int ticks;

    public void setText(String text) {
        this.text = text;
    }

    public void show(int ticks, int direction) {
        switch (direction) {
        case 0:
            place(Display2.centerX, Display2.screenHeight - 90);
            break;
        case 1:
            place(Display2.screenWidth - 60, Display2.centerY - 40);
            break;
        case 2:
            place(Display2.centerX, 45);
            break;
        case 3:
            place(60, Display2.centerY - 40);
            break;
        default:
            place(Display2.centerX, Display2.centerY - 20);
        }
        start(ticks, 0);
    }

    void place(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Adds it to the live effects; each frame it moves step pixels down (up when negative).
     */
    void start(int ticks, int step) {
        this.ticks = ticks;
        this.step = step;
        Display2.effects.addElement(this);
    }

    /**
     * Advances one frame and tells whether it is still shown.
     */
    boolean update() {
        y += step;
        return --ticks > 0;
    }

    void paint(Graphics g) {
        int width = TextRenderer.normal.stringWidth(text) + 8;
        int height = TextRenderer.normal.lineHeight() + 4;
        g.setColor(0xFFFFFF);
        g.fillRoundRect(x - width / 2, y, width, height, 8, 8);
        g.setColor(0x000000);
        g.drawRoundRect(x - width / 2, y, width, height, 8, 8);
        TextRenderer.normal.drawString(g, text, x, y + 2, 2);
    }
}
