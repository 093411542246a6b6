import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/*
 * The one Canvas of the game, shown full screen, and the shared state of its screens. Each frame
 * (nextFrame, driven by GameController) runs the input step of the top layer only (the pop-up
 * menu, else the dialog, else the screen), then the current screen's animation step and the
 * effects, then paints the screen, the effects, the dialog, the menu and the quick-chat line in
 * that order. Keys set flags in keys[] until they are handled or released: 2, 4, 6 and 8 are up,
 * left, right and down, KEY_FIRE the centre key and the two soft keys their own slots.
 */
public final class Display2 extends Canvas {

    public static final int KEY_LEFT_SOFT = 10;
    public static final int KEY_RIGHT_SOFT = 11;
    public static final int KEY_FIRE = 12;

    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static int infoY;
    public static int frameCounter;
    public static boolean[] keys = new boolean[13];

    public static BaseScreen currentScreen;
    public static BaseScreen returnScreen;
    public static Popup currentDialog;
    public static Popup defaultPopup;

    public static MessageBox messageBox;
    public static MessageScreen inputDialog;
    public static ResultScreen resultScreen;
    public static MenuPopup menu;
    public static WheelMenuScreen mainMenu;
    public static SettingsScreen settings;
    /**
     * The message board (TIN NHẮN), opened with the screen to go back to.
     */
    public static MessageBoard messages = new MessageBoard();
    public static MenuBackground background;
    /**
     * The live speech bubbles and floating texts (Popup2).
     */
    public static Vector effects = new Vector();
    public static GameController controller;
    /**
     * The account name that the server list logs in with.
     */
    public static String account;

    public void init() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        infoY = centerY + 20;

        BaseScreen.commandBarImage = Image.createImage(screenWidth, TextRenderer.regular.lineHeight() + 10);
        Graphics bar = BaseScreen.commandBarImage.getGraphics();
        bar.setColor(0x15469F);
        bar.fillRect(0, 0, screenWidth, screenHeight);
        BaseScreen.resetBuffer();

        messageBox = new MessageBox();
        inputDialog = new MessageScreen();
        resultScreen = new ResultScreen();
        menu = new MenuPopup();
        settings = new SettingsScreen();
        background = new MenuBackground();
        mainMenu = new WheelMenuScreen();

        account = property("Game-Account", "");
        ServerListScreen servers = new ServerListScreen();
        servers.servers = new Vector();
        // Game-Servers: entries "host:port,label,status".
        Vector entries = propertyEntries("Game-Servers", "localhost:5000,Local,0");
        for (int i = 0; i < entries.size(); i++) {
            String[] fields = (String[]) entries.elementAt(i);
            servers.servers.addElement(new ServerInfo(fields[0], fields[1], Integer.parseInt(fields[2].trim())));
        }
        servers.password = property("Game-Password", "");
        servers.show();
    }

    private static String property(String name, String fallback) {
        String value = GameMidlet.instance == null ? null : GameMidlet.instance.getAppProperty(name);
        return value == null ? fallback : value;
    }

    /**
     * A list-valued JAD property: entries separated by ';', each split at ',' into its fields;
     * entries with fewer than three fields are left out.
     */
    static Vector propertyEntries(String name, String fallback) {
        String list = property(name, fallback);
        Vector entries = new Vector();
        int start = 0;
        while (start < list.length()) {
            int end = list.indexOf(';', start);
            if (end < 0) {
                end = list.length();
            }
            String entry = list.substring(start, end);
            int first = entry.indexOf(',');
            int second = entry.indexOf(',', first + 1);
            if (first > 0 && second > first) {
                entries.addElement(new String[] { entry.substring(0, first), entry.substring(first + 1, second), entry.substring(second + 1) });
            }
            start = end + 1;
        }
        return entries;
    }

    /**
     * One frame: input for the top layer, animation, effects, then a repaint.
     */
    public void nextFrame() {
        frameCounter++;
        if (menu.visible) {
            menuInput();
        } else if (currentDialog != null) {
            currentDialog.handleInput();
        } else if (currentScreen != null) {
            currentScreen.handleInput();
        }
        if (currentScreen != null) {
            currentScreen.animate();
        }
        if (menu.visible && menu.yTop > menu.y) {
            menu.yTop -= (menu.yTop - menu.y + 1) / 2;
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (!((Popup2) effects.elementAt(i)).update()) {
                effects.removeElementAt(i);
            }
        }
        repaint();
        serviceRepaints();
    }

    private static void menuInput() {
        if (keys[2] || keys[8]) {
            menu.selected = BaseScreen.moveSelection(menu.selected, menu.items.size());
        } else if (keys[KEY_LEFT_SOFT] || keys[KEY_FIRE]) {
            menu.visible = false;
            clearKeys();
            ((MenuItem) menu.items.elementAt(menu.selected)).action.execute();
        } else if (keys[KEY_RIGHT_SOFT]) {
            menu.visible = false;
        }
        clearKeys();
    }

    protected void paint(Graphics g) {
        if (currentScreen != null) {
            currentScreen.paint(g);
        }
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < effects.size(); i++) {
            ((Popup2) effects.elementAt(i)).paint(g);
        }
        if (currentDialog != null) {
            currentDialog.paint(g);
        }
        if (menu.visible) {
            menu.paint(g);
        }
        if (NameScreen.getInstance().active) {
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, screenWidth, screenHeight);
            NameScreen.getInstance().paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        int index = keyIndex(keyCode);
        // While the quick-chat line is open every key goes to it, not to the table's flags.
        if (index >= 0 && !NameScreen.getInstance().active) {
            keys[index] = true;
        }
        if (menu.visible) {
            return;
        }
        if (currentDialog != null) {
            currentDialog.keyPressed(keyCode);
        } else if (currentScreen != null) {
            currentScreen.keyPressed(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        int index = keyIndex(keyCode);
        if (index >= 0) {
            keys[index] = false;
        }
    }

    /**
     * The keys[] slot of a key: digits their own, arrows 2/4/6/8, soft keys and fire their slots.
     */
    private int keyIndex(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode - KEY_NUM0;
        }
        if (keyCode == -6) {
            return KEY_LEFT_SOFT;
        }
        if (keyCode == -7) {
            return KEY_RIGHT_SOFT;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return -1;
        }
        switch (action) {
        case UP:
            return 2;
        case LEFT:
            return 4;
        case RIGHT:
            return 6;
        case DOWN:
            return 8;
        case FIRE:
            return KEY_FIRE;
        default:
            return -1;
        }
    }

    public static void clearKeys() {
        for (int i = 0; i < keys.length; i++) {
            keys[i] = false;
        }
    }

    public static void showMessage(String text) {
        showMessage(text, true);
    }

    /**
     * A notice with an OK key that closes it, over the dimmed screen or a plain background.
     */
    public static void showMessage(String text, boolean overScreen) {
        messageBox.useBackground = overScreen;
        messageBox.setup(text, null, new MenuItem("OK", new CloseAction2(null)), null);
        currentDialog = messageBox;
    }

    public static void showStatus() {
        showStatus("Xin chờ...");
    }

    /**
     * A "please wait" line with no keys, closed by closeDialog when the answer comes.
     */
    public static void showStatus(String text) {
        messageBox.useBackground = true;
        messageBox.setup(text, null, null, null);
        currentDialog = messageBox;
    }

    /**
     * Shows the table list of the room the player is in.
     */
    public static void openTableScreen() {
        RoomListData.getInstance().open();
    }

    public static void closeDialog() {
        Popup dialog = currentDialog;
        currentDialog = null;
        if (dialog != null) {
            dialog.hide();
        }
        clearKeys();
    }

    /**
     * Hides the pop-up menu.
     */
    public static void closePopups() {
        menu.visible = false;
    }

    /**
     * A short tone at the sound level, for card-cursor moves.
     */
    public static void playClick() {
        try {
            Manager.playTone(84, 30, settings.settings[0] * 10);
        } catch (Exception e) {
        }
    }

    /**
     * Vibrates for a table event, as long as the vibration level set.
     */
    public static void alert() {
        if (settings.settings[1] > 0) {
            Display.getDisplay(GameMidlet.instance).vibrate(settings.settings[1] * 100);
        }
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * A floating text at x, y for 30 frames, rising (step -1), falling (1) or still (0).
     */
    public static void drawBubble(String text, int x, int y, int step) {
        Popup2 bubble = new Popup2();
        bubble.setText(text);
        bubble.place(x, y);
        bubble.start(30, step);
    }

    /**
     * Music follows the sound level: none at 0.
     */
    public static void applySettings() {
        if (settings.settings[0] == 0) {
            GameMidlet.stopPlayer();
        } else {
            GameMidlet.startPlayer();
        }
    }
}
