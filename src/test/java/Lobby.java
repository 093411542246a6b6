import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

/**
 * Drives the running game (see Emulator) through its lobby against a stand-in server that the test
 * class starts: logs in from the server list, turns the wheel menu to an item, picks menu items,
 * and reads the text of the message box shown.
 */
final class Lobby {

    /** The server list the game opened on. */
    static ServerListScreen list;

    static void start() throws Exception {
        Emulator.start();
        if (list == null) {
            list = (ServerListScreen) Display2.currentScreen;
        }
        // The screens made on first use are made here, before the tests and the reader thread
        // could both make one.
        RoomListScreen.getInstance();
        RoomListData.getInstance();
        DeckManager.getInstance();
        FriendPanel.getInstance();
        GameTableScreen.getInstance();
    }

    /** Back on the server list with no socket, then "Chọn" for name at localhost:port. */
    static void pressChoose(int port, String name, String password) throws Exception {
        Connection.getInstance().close();
        Display2.closePopups();
        Display2.currentDialog = null;
        list.servers.removeAllElements();
        list.servers.addElement(new ServerInfo("localhost:" + port, "Máy chủ", 0));
        Display2.account = name;
        list.password = password;
        list.show();
        Emulator.press(-6);
    }

    /** Logs in and waits for the wheel menu. */
    static void logIn(int port, String name, String password) throws Exception {
        pressChoose(port, name, password);
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == Display2.mainMenu && Display2.currentDialog == null;
            }
        });
    }

    static void waitFor(Emulator.Condition condition) throws InterruptedException {
        if (!Emulator.waitFor(condition)) {
            throw new AssertionError("timed out; screen " + Display2.currentScreen + ", dialog " + Display2.currentDialog + " "
                    + shownText() + ", menu " + Display2.menu.visible);
        }
    }

    /** Waits for a message box whose text contains part. */
    static void waitForMessage(final String part) throws InterruptedException {
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == Display2.messageBox && shownText().indexOf(part) >= 0;
            }
        });
    }

    /** The text of the message box, its wrapped lines joined with spaces ("" when none is up). */
    static String shownText() {
        if (Display2.currentDialog != Display2.messageBox) {
            return "";
        }
        try {
            Field f = MessageBox.class.getDeclaredField("lines");
            f.setAccessible(true);
            String[] lines = (String[]) f.get(Display2.messageBox);
            StringBuffer text = new StringBuffer();
            for (int i = 0; lines != null && i < lines.length; i++) {
                text.append(i > 0 ? " " : "").append(lines[i]);
            }
            return text.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void key(int canvasAction) throws InterruptedException {
        Emulator.press(GameMidlet.canvas.getKeyCode(canvasAction));
    }

    /** Turns the wheel menu until label is the chosen item, then presses "Chọn". */
    static void wheel(String label) throws Exception {
        final WheelMenuScreen wheel = (WheelMenuScreen) Display2.mainMenu;
        Display2.closePopups();
        if (Display2.currentScreen != wheel) {
            wheel.show();
            Thread.sleep(300);
        }
        final Field selected = WheelMenuScreen.class.getDeclaredField("selected");
        final Field items = WheelMenuScreen.class.getDeclaredField("items");
        final Field moving = WheelMenuScreen.class.getDeclaredField("moving");
        selected.setAccessible(true);
        items.setAccessible(true);
        moving.setAccessible(true);
        for (int turns = 0; turns < 10; turns++) {
            FloatingIcon item = ((FloatingIcon[]) items.get(wheel))[selected.getInt(wheel)];
            if (item.label.equals(label)) {
                key(Canvas.FIRE);
                return;
            }
            final int before = selected.getInt(wheel);
            Emulator.Condition turned = new Emulator.Condition() {
                public boolean holds() {
                    try {
                        return selected.getInt(wheel) != before;
                    } catch (IllegalAccessException e) {
                        return false;
                    }
                }
            };
            // a turn is taken only while the ring stands still (it slides in on every showing)
            for (int tries = 0; tries < 5 && !turned.holds(); tries++) {
                waitFor(new Emulator.Condition() {
                    public boolean holds() {
                        try {
                            return !moving.getBoolean(wheel);
                        } catch (IllegalAccessException e) {
                            return false;
                        }
                    }
                });
                key(Canvas.RIGHT);
            }
        }
        throw new AssertionError("no wheel item " + label);
    }

    /** Picks the item labelled label in the open pop-up menu with the arrow keys and "Chọn". */
    static void chooseMenu(String label) throws Exception {
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.menu.visible;
            }
        });
        int index = -1;
        for (int i = 0; i < Display2.menu.items.size(); i++) {
            if (((MenuItem) Display2.menu.items.elementAt(i)).label.equals(label)) {
                index = i;
            }
        }
        if (index < 0) {
            throw new AssertionError("no menu item " + label);
        }
        while (Display2.menu.selected != index) {
            key(Canvas.DOWN);
        }
        Emulator.press(-6);
    }

    /** Types text into the open input dialog and presses its OK. */
    static void enter(String text) throws Exception {
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == Display2.inputDialog;
            }
        });
        Display2.inputDialog.input.setText(text);
        Emulator.press(-6);
    }
    /** Presses the soft key (left, centre or right) of the current screen that is labelled label. */
    static void softKey(final String label) throws Exception {
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                BaseScreen s = Display2.currentScreen;
                return Display2.currentDialog == null && (is(s.leftCommand, label) || is(s.centerCommand, label) || is(s.rightCommand, label));
            }
        });
        BaseScreen s = Display2.currentScreen;
        if (is(s.leftCommand, label)) {
            Emulator.press(-6);
        } else if (is(s.centerCommand, label)) {
            key(Canvas.FIRE);
        } else {
            Emulator.press(-7);
        }
    }

    static boolean is(MenuItem item, String label) {
        return item != null && label.equals(item.label);
    }

    /** Waits until screen is shown with no dialog over it. */
    static void waitForScreen(final BaseScreen screen) throws InterruptedException {
        waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == screen && Display2.currentDialog == null;
            }
        });
    }

    /** As waitFor(condition), but up to millis (a first reply may queue behind the sound start). */
    static void waitFor(Emulator.Condition condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + millis + " ms; screen " + Display2.currentScreen + ", dialog "
                        + Display2.currentDialog + " " + shownText());
            }
            Thread.sleep(50);
        }
    }

    /** At a table: presses the soft key "Menu", then picks each item of path in turn. */
    static void tableMenu(String... path) throws Exception {
        softKey("Menu");
        for (String item : path) {
            chooseMenu(item);
        }
    }

    /** A socket player name (password the same) who asked for the tables of room of game; the list (106) stays queued. */
    static TestClient inRoom(int port, String name, int game, int room) throws Exception {
        TestClient client = new TestClient(port);
        if (client.login(name, name).code != 100) {
            throw new AssertionError(name + " not logged in");
        }
        client.send(102, new Bytes().b(game).done());
        client.next(105);
        client.send(103, new Bytes().b(room).done());
        return client;
    }

    /** A deck (card codes 0-51) dealing the given hands first, seat 0's first, then the other cards in order. */
    static byte[] deck(byte[]... hands) {
        byte[] deck = new byte[52];
        boolean[] used = new boolean[52];
        int k = 0;
        for (byte[] hand : hands) {
            for (byte card : hand) {
                deck[k++] = card;
                used[card] = true;
            }
        }
        for (int card = 0; card < 52; card++) {
            if (!used[card]) {
                deck[k++] = (byte) card;
            }
        }
        return deck;
    }

    /** The field name declared by o's class, read by reflection. */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A bubble or floating text reading text is on screen. */
    static boolean showing(String text) {
        Object[] effects = Display2.effects.toArray();
        for (int i = 0; i < effects.length; i++) {
            if (text.equals(field(effects[i], "text"))) {
                return true;
            }
        }
        return false;
    }
}
