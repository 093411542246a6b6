/*
 * Icon that glides toward a target point, drawn from one of two sprite strips with the frame
 * chosen by type. update moves it a third of the remaining distance per call and clears moving on
 * arrival; bounce, when raised above 24, makes drawBig shake at random and falls by 2 per update.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FloatingIcon {
    private static Image bigImage;
    private static Image smallImage;
    int type;
    String label;
    int x;
    int y;
    int targetX;
    int targetY;
    public boolean moving;
    public int bounce = 24;
    
    static {
        try {
            bigImage = Image.createImage("/iconbig.png");
            smallImage = Image.createImage("/iconsmall.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public FloatingIcon(int type, String label, int x, int y, int targetX, int targetY) {
        this.type = type;
        this.label = label;
        this.x = x;
        this.y = y;
        this.targetX = targetX;
        this.targetY = targetY;
    }
    
    public final void drawSmall(Graphics graphics) {
        // Frames are 32 pixels tall and stacked vertically, so type 2 starts at y 64; anchor 3
        // centres the frame on x and y.
        graphics.drawRegion(smallImage, 0, type << 5, 32, 32, Sprite.TRANS_NONE, x, y, 3);
    }
    
    public final void drawBig(Graphics graphics) {
        // Each axis is offset by nextInt(bounce - 23): always 0 at 24, from 0 to 6 at 30. Frames
        // here are 48 pixels tall.
        graphics.drawRegion(bigImage, 0, type * 48, 48, 48, Sprite.TRANS_NONE, x + WheelMenuScreen.random.nextInt(bounce - 23), y + WheelMenuScreen.random.nextInt(bounce - 23), 3);
    }
    
    public final void update() {
        if (bounce > 24) {
            bounce -= 2;
        }
        if (x == targetX && y == targetY) {
            moving = false;
            return;
        }
        // A horizontal gap over 200 skips the glide and jumps straight to the target.
        if (abs(x - targetX) > 200) {
            x = targetX;
            y = targetY;
            return;
        }
        // From x 0 toward 90 the steps give 30, 50, 63; once within 6, a coordinate snaps to the
        // target so truncation cannot leave it short.
        x += (targetX - x) / 3;
        y += (targetY - y) / 3;
        if (abs(x - targetX) < 6) {
            x = targetX;
        }
        if (abs(y - targetY) < 6) {
            y = targetY;
        }
        moving = true;
    }
    
    private static int abs(int a) {
        if (a > 0) {
            return a;
        }
        return -a;
    }
}
