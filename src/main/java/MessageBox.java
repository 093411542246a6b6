/*
 * Popup that shows a wrapped message over a plain or dimmed background, with up to three command
 * items. setup must run before paint, since lines is set only there.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageBox extends Popup {
    private String[] lines;
    public boolean useBackground;
    
    public MessageBox() {
        useBackground = false;
    }
    
    public final void setup(String message, MenuItem left, MenuItem center, MenuItem right) {
        // Wrapped to screenWidth minus 40, leaving 20 pixels each side.
        lines = TextRenderer.regular.wrap(message, Display2.screenWidth - 40);
        leftCommand = left;
        centerCommand = center;
        rightCommand = right;
    }
    
    public final void paint(Graphics graphics) {
        if (useBackground) {
            BaseScreen.drawDimBackground(graphics);
        } else {
            BaseScreen.drawBackground(graphics);
        }
        final int lineHeight = TextRenderer.regular.lineHeight();
        // The block is centred on screenHeight minus 75: with 4 lines of 15 on a 320-high screen
        // the lines sit at 215, 230, 245 and 260.
        int y = Display2.screenHeight - 25 - 50 - (lines.length >> 1) * lineHeight;
        for (int i = 0; i < lines.length; ++i) {
            TextRenderer.regular.drawString(graphics, lines[i], Display2.centerX, y, 2);
            y += lineHeight;
        }
        super.paint(graphics);
    }
    
    public final void handleInput() {
        super.handleInput();
    }
}
