/*
 * Pop-up menu built from a vector of MenuItem labels. show sizes and places the box and resets the
 * selection to 0; paint draws the box, highlights the selected row and adds the command bar. show
 * must run before paint, since items is set only there.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuPopup {
    public boolean visible;
    public Vector items;
    public int selected;
    private int x;
    public int y;
    private int width;
    private int height;
    public int yTop;
    
    public final void show(Vector menuItems, int align) {
        items = menuItems;
        width = 0;
        height = 0;
        for (int i = 0; i < items.size(); ++i) {
            final MenuItem item = (MenuItem) items.elementAt(i);
            int textWidth = TextRenderer.regular.stringWidth(item.label);
            if (textWidth > width) {
                width = textWidth;
            }
            height += BaseScreen.lineHeight;
        }
        // Width is the widest label plus 10, at least 100; height is one lineHeight per item plus
        // 4, so an empty vector gives 100 by 4.
        width += 10;
        if (width < 100) {
            width = 100;
        }
        height += 4;
        // align 0 aligns left, 1 right, anything else centres; with screenWidth 240 and width 100,
        // align 1 gives x 138 and centring gives 70.
        if (align == 0) {
            x = 2;
        } else if (align == 1) {
            x = Display2.screenWidth - width - 2;
        } else {
            x = (Display2.screenWidth >> 1) - (width >> 1);
        }
        // Anchored to the bottom above the command bar, and moved 10 lower on screens under 200
        // high.
        y = Display2.screenHeight - 27 - height;
        if (Display2.screenHeight < 200) {
            y += 10;
        }
        yTop = Display2.screenHeight - BaseScreen.lineHeight;
        visible = true;
        selected = 0;
    }
    
    public final void paint(Graphics graphics) {
        // Resets any translation so the clip and box use absolute screen coordinates.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(x - 2, y - 2, width + 5, height + 5);
        graphics.setColor(14279153);
        graphics.fillRect(x - 2, y - 2, width + 4, height + 4);
        graphics.setColor(4682453);
        graphics.fillRect(x, yTop, width, height);
        // Rows are drawn relative to this origin, row i at i times lineHeight.
        graphics.translate(x + 5, yTop + 2);
        for (int i = 0; i < items.size(); ++i) {
            graphics.setColor(0);
            if (i == selected) {
                graphics.setColor(14328855);
                graphics.fillRect(-3, i * BaseScreen.lineHeight, width - 4, BaseScreen.lineHeight);
            }
            TextRenderer.regular.drawString(graphics, ((MenuItem) items.elementAt(i)).label, 0, 3 + i * BaseScreen.lineHeight, 0);
        }
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        // Widens the clip again so the command bar below the box is not cut off.
        graphics.setClip(-1000, -1000, 2000, 2000);
        int yOffset;
        int margin;
        if (Display2.screenHeight > 200) {
            yOffset = 0;
            margin = 5;
        } else {
            yOffset = 10;
            margin = 10;
        }
        // Anchor 40 is right plus bottom, putting the bar image in the bottom-right corner; on
        // small screens it and the labels sit 10 pixels lower.
        graphics.drawImage(BaseScreen.commandBarImage, Display2.screenWidth, Display2.screenHeight + yOffset, 40);
        TextRenderer.command.drawString(graphics, "Chọn", 5, Display2.screenHeight - TextRenderer.regular.lineHeight() - margin + yOffset, 0);
        TextRenderer.command.drawString(graphics, "Không", Display2.screenWidth - 5, 
                Display2.screenHeight - TextRenderer.regular.lineHeight() - margin + yOffset, 1);
    }
}
