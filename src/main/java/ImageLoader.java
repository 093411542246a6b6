import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads a bundled image, giving null instead of an exception when it cannot be read.
 */
public final class ImageLoader {

    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
