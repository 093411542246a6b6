/*
 * Settings dialog with two levels from 0 to 10, sound and vibration, read from record storage when
 * the dialog is built and shown as rows of ten tick images. handleInput reads the shared key flags to
 * move a cursor between the two rows or to step the selected level. Every change is saved at once
 * and then passed on through Display2.applySettings, and a sound change also sets the player
 * volume.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingsScreen extends BaseScreen {

    public SettingsScreen() {

        // The settings array already exists here because field initializers run before the
        // constructor body. A key that was never saved reads as 0.
        settings[0] = RecordStorage.readByte("sound");
        settings[1] = RecordStorage.readByte("vibrate");

        centerCommand = new MenuItem("OK", new CloseCallback2(this));
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        BaseScreen.drawBackground(g);

        TextRenderer.titleFont.drawString(g, "CẤU HÌNH", 10, 3, 0);

        g.setColor(0x357000);
        g.fillRect(0, 25, Display2.screenWidth, lineHeight);
        
        TextRenderer.normalFont.drawString(g, "Chọn cấu hình:", 10, 28, 0);

        int x = Display2.centerX - 50;
        int y = Display2.centerY - 40;

        // blinking markers around the selected row
        if (Display2.frameCounter % 10 > 2) {
            TextRenderer.normalFont.drawString(g, "$", x - 15, y + 22 + 50 * cursor, 0);
            TextRenderer.normalFont.drawString(g, "#", x + 103, y + 22 + 50 * cursor, 0);
        }
        TextRenderer.normalFont.drawString(g, "Nhạc nền:", x, y, 0);
        y += lineHeight;
        // Ticks below the stored level use the first image and the rest use the second, 10 px
        // apart. A level of 7 draws seven of the first and three of the second.
        for (int i = 0; i < 10; ++i)
            g.drawImage(tickImages[i < settings[0] ? 0 : 1], x + i * 10, y, 0);

        y += 30;
        TextRenderer.labelFont.drawString(g, "Rung:", x, y, 0);
        y += lineHeight;

        for (int i = 0; i < 10; ++i)
            g.drawImage(tickImages[i < settings[1] ? 0 : 1], x + i * 10, y, 0);

        super.paint(g);
    }

    public void animate() {
    }

    public void handleInput() {
        super.handleInput();
        boolean modified = false;

        // keys 8 and 2 move the cursor, keys 4 and 6 change the value
        if (Display2.keys[8]) {
            // Each flag is cleared once it is handled, so a held key acts only once. The else-if
            // chain handles at most one key per frame.
            Display2.keys[8] = false;
            // There are two rows, so moving past either end wraps: down from 1 gives 0, and up
            // from 0 gives 1.
            if (++cursor > 1) {
                cursor = 0;
            }
        } else if (Display2.keys[2]) {
            Display2.keys[2] = false;
            if (--cursor < 0) {
                cursor = 1;
            }
        } else if (Display2.keys[4]) {
            modified = true;
            Display2.keys[4] = false;
            settings[cursor]--;
            if (settings[cursor] < 0) {
                settings[cursor] = 0;
            }
        } else if (Display2.keys[6]) {
            modified = true;
            Display2.keys[6] = false;
            settings[cursor]++;
            if (settings[cursor] > 10) {
                settings[cursor] = 10;
            }
        }

        if (modified) {
            if (cursor == 0) {
                // Levels 0 to 10 map to a volume of 0 to 100 in steps of 10.
                GameMidlet.setVolume(settings[cursor] * 10);
                RecordStorage.saveByte("sound", settings[cursor]);
            } else {
                RecordStorage.saveByte("vibrate", settings[cursor]);

            }
            Display2.applySettings();
        }
    }

    private int cursor;
    private static Image[] tickImages;

    static {
        try {
            tickImages = new Image[2];
            tickImages[0] = Image.createImage("/tick0.png");
            tickImages[1] = Image.createImage("/tick1.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public int[] settings = new int[2];
}
