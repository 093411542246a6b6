import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every screen that Display2 shows. Each frame Display2 calls handleInput on the top layer,
 * animate on the current screen and then paint. The base handleInput runs the soft key whose flag
 * is set, and the base paint draws the three soft-key labels, so subclasses call both at the end
 * of their own.
 */
public abstract class BaseScreen {

    public static int lineHeight = 20;
    public static Image commandBarImage;
    /**
     * Screen-sized image holding the table background and the table's fixed text.
     */
    public static Image buffer;

    public MenuItem leftCommand;
    public MenuItem centerCommand;
    public MenuItem rightCommand;
    public boolean layoutReady;
    /**
     * True while this screen is Display2's current screen.
     */
    public boolean active;

    public void handleInput() {
        MenuItem pressed = null;
        if (Display2.keys[Display2.KEY_LEFT_SOFT]) {
            pressed = leftCommand;
        } else if (Display2.keys[Display2.KEY_FIRE]) {
            pressed = centerCommand;
        } else if (Display2.keys[Display2.KEY_RIGHT_SOFT]) {
            pressed = rightCommand;
        }
        Display2.keys[Display2.KEY_LEFT_SOFT] = false;
        Display2.keys[Display2.KEY_FIRE] = false;
        Display2.keys[Display2.KEY_RIGHT_SOFT] = false;
        if (pressed != null && pressed.action != null) {
            pressed.action.execute();
        }
    }

    public void animate() {
    }

    /**
     * Moves a wrap-around selection of count rows by the down (8) or up (2) key flag, clearing
     * the flag it used, and gives the new selection.
     */
    public static int moveSelection(int selected, int count) {
        if (Display2.keys[8]) {
            Display2.keys[8] = false;
            return count > 0 ? (selected + 1) % count : selected;
        }
        if (Display2.keys[2]) {
            Display2.keys[2] = false;
            return count > 0 ? (selected + count - 1) % count : selected;
        }
        return selected;
    }

    public void paint(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        if (leftCommand == null && centerCommand == null && rightCommand == null) {
            return;
        }
        g.drawImage(commandBarImage, Display2.screenWidth, Display2.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        int y = Display2.screenHeight - TextRenderer.regular.lineHeight() - 5;
        if (leftCommand != null) {
            TextRenderer.command.drawString(g, leftCommand.label, 5, y, 0);
        }
        if (centerCommand != null) {
            TextRenderer.command.drawString(g, centerCommand.label, Display2.centerX, y, 2);
        }
        if (rightCommand != null) {
            TextRenderer.command.drawString(g, rightCommand.label, Display2.screenWidth - 5, y, 1);
        }
    }

    public void keyPressed(int keyCode) {
    }

    public void reset() {
    }

    public void onEnter() {
    }

    public void slideIn() {
    }

    public void slideOut() {
    }

    /**
     * Makes this the current screen.
     */
    public void show() {
        if (Display2.currentScreen != null) {
            Display2.currentScreen.active = false;
        }
        Display2.currentScreen = this;
        active = true;
        onEnter();
    }

    public static void drawBackground(Graphics g) {
        g.setColor(0xDCEBF7);
        g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
    }

    /**
     * Darkens what is already painted, so a dialog stands out over the screen below it.
     */
    public static void drawDimBackground(Graphics g) {
        g.setColor(0x000000);
        for (int y = 0; y < Display2.screenHeight; y += 3) {
            g.fillRect(0, y, Display2.screenWidth, 2);
        }
    }

    /**
     * Paints the plain table cloth into the buffer; the table then draws its fixed text on it.
     */
    public static void resetBuffer() {
        if (buffer == null) {
            buffer = Image.createImage(Display2.screenWidth, Display2.screenHeight);
        }
        Graphics g = buffer.getGraphics();
        g.setColor(0x1E6B30);
        g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
    }

    public static void drawTableBackground(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
