/**
 * A point on the screen with the Graphics anchor that an image drawn there uses.
 */
public final class ScreenPoint {

    public int x;
    public int y;
    public int anchor;

    public ScreenPoint(int x, int y, int anchor) {
        this.x = x;
        this.y = y;
        this.anchor = anchor;
    }
}
