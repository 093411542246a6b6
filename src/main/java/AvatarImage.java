import javax.microedition.lcdui.Image;

/**
 * A player's avatar: its id, the decoded image (null until it arrives) and the raw PNG bytes.
 */
public final class AvatarImage {

    public short id;
    public Image image;
    public byte[] data;
}
