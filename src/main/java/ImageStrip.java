/*
 * Draws one frame of a sprite sheet: drawFrame finds the frame's cell from the image's column
 * count and copies that region untransformed to x, y at the given anchor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image cut into equal frames, numbered left to right and then top to bottom.
 */
public final class ImageStrip {

    private final Image image;
    private final int frameWidth;
    private final int frameHeight;

    public ImageStrip(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public void drawFrame(int frame, int x, int y, int anchor, Graphics g) {
        int columns = image.getWidth() / frameWidth;
        // With a 60-pixel-wide image and 20-pixel frames, columns is 3, so frame 4 is read from
        // column 1, row 1: source x 20, y frameHeight.
        g.drawRegion(image, (frame % columns) * frameWidth, (frame / columns) * frameHeight, frameWidth, frameHeight,
                Sprite.TRANS_NONE, x, y, anchor);
    }
}
