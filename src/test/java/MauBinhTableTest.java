import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Mậu binh (HOLLA) table with two players, as a new user plays it: the emulator's client
 * ("an", who opens each table and owns it) driven by its keys, and a raw socket client ("binh")
 * at the same table of the in-process stand-in server. Each test takes a table of its own.
 */
public class MauBinhTableTest {

    /**
     * an's hand, already in rising order: front 3♠ 4♣ 6♦ (high card), middle 7♠ 7♣ 8♦ 9♥ 10♠ (a
     * pair), back J♠ J♣ J♦ Q♠ Q♣ (full house). Cards are Tiến lên codes (0 = 3♠, 48-51 the 2s).
     */
    static final byte[] AN = { 0, 5, 14, 16, 17, 22, 27, 28, 32, 33, 34, 36, 37 };
    /** binh's cards in a fouled order: front A♠ A♣ K♠ (a pair) over middle 4♠ 5♠ 8♠ 9♠ 10♣. */
    static final byte[] BINH_FOULED = { 44, 45, 40, 4, 8, 20, 24, 29, 9, 41, 48, 49, 38 };
    /** Six pairs and a nine (Lục phé bôn): 4♠ 4♦ 5 5 8 8 9♦ K K A A 2 2. */
    static final byte[] BINH_SIX_PAIRS = { 4, 6, 8, 9, 20, 21, 26, 40, 41, 44, 45, 48, 49 };

    /** Waits of the set-up: the client's first lobby replies may queue behind its sound start. */
    static final long SETUP_MILLIS = 15000;

    static StandInServer server;
    static int tables;

    int room;
    int table;
    TestClient binh;
    GameTableScreen screen = GameTableScreen.getInstance();

    @BeforeClass
    public static void logIn() throws Exception {
        Emulator.start();
        server = StandInServer.start(0);
        ServerListScreen list = (ServerListScreen) Display2.currentScreen;
        list.servers.removeAllElements();
        list.servers.addElement(new ServerInfo("localhost:" + server.port(), "Máy chủ thử", 0));
        Display2.account = "an";
        list.password = "an";
        Emulator.press(-6);
        assertTrue(waitFor(SETUP_MILLIS, new Emulator.Condition() {
            public boolean holds() {
                return GameMidlet.localPlayer != null && "an".equals(GameMidlet.localPlayer.name);
            }
        }));
        // HOLLA on the wheel menu: the theme, then its room list
        RoomListScreen.theme = 1;
        NetworkClient.getInstance().requestRoomList(1);
        assertTrue(waitFor(SETUP_MILLIS, new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == RoomListScreen.getInstance();
            }
        }));
        assertSame(GamePacketHandler.instance, AppState.getInstance().handler);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** an enters the room, opens a new table (its owner), binh sits down at it. */
    @Before
    public void openTable() throws Exception {
        MauBinhRounds.arrangeSeconds = 60;
        room = tables / 8;
        table = tables % 8;
        tables++;
        Display2.closeDialog();
        Display2.menu.visible = false;
        // the room's table list (103 is answered with 106), then the table itself
        DeckManager.getInstance().resetForRoom();
        NetworkClient.getInstance().joinRoom(room);
        NetworkClient.getInstance().joinTable(room, table);
        assertTrue(waitFor(SETUP_MILLIS, new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == screen && screen.table == table && screen.room == room;
            }
        }));
        binh = join("binh", table);
        assertTrue(waitFor(SETUP_MILLIS, new Emulator.Condition() {
            public boolean holds() {
                return seatOf(id("binh")) == 1;
            }
        }));
    }

    @After
    public void closeClients() {
        binh.close();
        MauBinhRounds.nextDeck = null;
        MauBinhRounds.arrangeSeconds = 60;
    }

    @Test
    public void ownerSetsStakeSeatsAndPasswordAndEachGetsThirteenCardsLaidOut3_5_5() throws Exception {
        // stake: Menu, Cài đặt, Đặt tiền cược, typed amount, OK
        softLeft();
        choose("Cài đặt");
        choose("Đặt tiền cược");
        assertSame(Display2.inputDialog, Display2.currentDialog);
        Display2.inputDialog.layout.setText("20000");
        softLeft();
        TestClient.Frame stake = binh.next(19);
        stake.in.readShort();
        assertEquals(20000, stake.in.readInt());
        assertTrue(waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return screen.bet == 20000;
            }
        }));
        // seat count: Solo 2 người; a third player is then turned away
        softLeft();
        choose("Cài đặt");
        choose("Đặt số người");
        choose("Solo 2 người");
        assertTrue(waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == Display2.messageBox;
            }
        }));
        fire();
        assertTrue(waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == null;
            }
        }));
        TestClient third = new TestClient(server.port());
        try {
            third.login("test", "test");
            third.send(102, new Bytes().b(1).done());
            third.next(105);
            third.send(103, new Bytes().b(room).done());
            third.next(106);
            third.send(8, new Bytes().b(room).b(table).utf("").done());
            assertEquals("Bàn đã đủ người.", third.next(104).in.readUTF());
        } finally {
            third.close();
        }
        // password
        softLeft();
        choose("Cài đặt");
        choose("Đặt mật khẩu");
        assertSame(Display2.inputDialog, Display2.currentDialog);
        Display2.inputDialog.layout.setText("abc");
        softLeft();
        assertTrue(waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return "abc".equals(server.table(1, room, table).password);
            }
        }));
        Display2.closeDialog();
        // binh readies, an starts: thirteen cards each
        TestClient.Frame deal = startRound();
        assertEquals(20000, screen.bet);
        assertEquals(13, screen.spectators.size());
        assertEquals("Xong", screen.rightCommand.label);
        DataInputStream in = deal.in;
        assertEquals(room, in.readByte());
        assertEquals(table, in.readByte());
        assertEquals(60, in.readByte());
        byte[] cards = new byte[13];
        in.readFully(cards);
        assertEquals(id("binh"), in.readInt());
        // laid out 3/5/5: a double gap after the third and the eighth card
        int[] gaps = new int[12];
        for (int i = 0; i < 12; i++) {
            gaps[i] = card(i + 1).targetY - card(i).targetY;
        }
        for (int i = 0; i < 12; i++) {
            assertEquals("gap after card " + i, i == 2 || i == 7 ? 2 * gaps[0] : gaps[0], gaps[i]);
        }
        for (int i = 0; i < 12; i++) {
            assertTrue(card(i).value < card(i + 1).value);
        }
    }

    @Test
    public void twoPickedCardsSwapXongSubmitsAndTheOtherIsMarked() throws Exception {
        MauBinhRounds.nextDeck = deck(AN, BINH_FOULED);
        startRound();
        int first = intField(screen, "selectedIndex");
        int second = (first + 1) % 13;
        byte a = card(first).value;
        byte b = card(second).value;
        press(Canvas.UP);
        press(Canvas.RIGHT);
        press(Canvas.UP);
        assertTrue(card(first).selected && card(second).selected);
        assertEquals("Đổi", screen.centerCommand.label);
        fire();
        assertEquals(b, card(first).value);
        assertEquals(a, card(second).value);
        // binh has arranged: an's screen marks binh's seat
        binh.send(21, new Bytes().b(room).b(table).raw(BINH_FOULED).done());
        assertTrue(waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return ((boolean[]) field(screen, "markedSeats"))[1];
            }
        }));
        byte[] order = handValues();
        Emulator.press(-7);
        assertTrue("an's arrangement told to the table", arranged(binh, id("an"), 5000));
        // the result shows an's hand in the order sent
        DataInputStream in = binh.next(51).in;
        in.readShort();
        assertFalse(in.readBoolean());
        assertFalse(in.readBoolean());
        byte[] sent = new byte[13];
        in.readFully(sent);
        assertArrayEquals(order, sent);
    }

    @Test
    public void timeRunningOutSubmitsTheCurrentOrder() throws Exception {
        MauBinhRounds.nextDeck = deck(AN, BINH_FOULED);
        MauBinhRounds.arrangeSeconds = 2;
        startRound();
        byte[] order = handValues();
        binh.send(21, new Bytes().b(room).b(table).raw(BINH_FOULED).done());
        assertTrue("an's own time-out submit", arranged(binh, id("an"), 8000));
        DataInputStream in = binh.next(51).in;
        in.readShort();
        assertFalse(in.readBoolean());
        assertFalse(in.readBoolean());
        byte[] sent = new byte[13];
        in.readFully(sent);
        assertArrayEquals(order, sent);
    }

    @Test
    public void resultIsDealtInThreeStepsWithNamesMoneyAndLung() throws Exception {
        MauBinhRounds.nextDeck = deck(AN, BINH_FOULED);
        int anBefore = server.account("an").gold;
        startRound();
        int bet = screen.bet;
        binh.send(21, new Bytes().b(room).b(table).raw(BINH_FOULED).done());
        Emulator.press(-7); // Xong
        final Player2 an = player(0);
        final Player2 other = player(1);
        // binh's result: fouled; an's groups a high card, a pair and a full house
        DataInputStream in = binh.next(51).in;
        in.readShort();
        assertFalse(in.readBoolean());
        assertFalse(in.readBoolean());
        in.skipBytes(13 + 3);
        assertEquals(1, in.readByte());
        assertEquals(2, in.readByte());
        assertEquals(7, in.readByte());
        in.readInt();
        assertTrue(in.readBoolean());
        TestClient.Frame bonus = binh.next(52);
        bonus.in.readShort();
        assertEquals(id("an"), bonus.in.readInt());
        assertEquals(3 * bet, bonus.in.readInt());
        final int anGold = server.account("an").gold;
        final int binhGold = server.account("binh").gold;
        // three groups and the bonus of three more
        assertEquals(6 * bet, anGold - anBefore);
        // first step: the back five, "Cù lũ" against "Lủng"; the bonus (52) "Sập 3 chi" paid at once
        final int after52 = anGold - 2 * bet;
        assertTrue(after52 + " " + an.balances[5] + " " + texts(), waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return screen.started && an.balances[5] == after52 && texts().contains("Cù lũ") && texts().contains("Lủng");
            }
        }));
        assertTrue(texts().contains("Sập 3 chi"));
        assertEquals("Tiếp tục", screen.centerCommand.label);
        // second step: the middle five, "Đôi", one more bet
        fire();
        assertTrue(waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return an.balances[5] == anGold - intBet() && texts().contains("Đôi") && texts().contains("Lủng");
            }
        }));
        // third step: the front three (a high card has no name), final balances as the server's
        fire();
        assertTrue(waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return an.balances[5] == anGold && other.balances[5] == binhGold && texts().contains("Lủng");
            }
        }));
        assertEquals(anGold, GameMidlet.localPlayer.balances[5]);
        assertSame(screen.continueKey, screen.centerCommand);
        // Tiếp tục: the next round's keys
        fire();
        assertTrue(waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return !screen.ready && !screen.started && screen.spectators.size() == 0 && "Bắt đầu".equals(label(screen.centerCommand));
            }
        }));
        startRound();
    }

    @Test
    public void wholeHandWinIsShownAtOnce() throws Exception {
        MauBinhRounds.nextDeck = deck(AN, BINH_SIX_PAIRS);
        startRound();
        int bet = screen.bet;
        binh.send(21, new Bytes().b(room).b(table).raw(BINH_SIX_PAIRS).done());
        Emulator.press(-7);
        DataInputStream in = binh.next(51).in;
        in.readShort();
        assertTrue(in.readBoolean());
        assertEquals(0, in.readByte());
        assertEquals(0, in.readByte());
        final int anGold = in.readInt();
        assertEquals(1, in.readByte());
        assertEquals(4, in.readByte());
        in.skipBytes(13);
        final int binhGold = in.readInt();
        assertEquals(server.account("an").gold, anGold);
        assertEquals(server.account("binh").gold, binhGold);
        final Player2 an = player(0);
        final Player2 other = player(1);
        assertTrue(waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return screen.started && an.balances[5] == anGold && other.balances[5] == binhGold && texts().contains("Lục phé bôn");
            }
        }));
        assertTrue(texts().contains("+" + 3 * bet));
        assertSame(screen.continueKey, screen.centerCommand);
        fire();
        assertTrue(waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return !screen.ready && !screen.started;
            }
        }));
    }

    @Test
    public void chatAddFriendAndKick() throws Exception {
        // binh's chat shows over binh's seat
        binh.send(9, new Bytes().b(room).b(table).utf("chào an").done());
        assertTrue(waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return texts().contains("chào an");
            }
        }));
        // an writes from the message board
        softLeft();
        choose("Tin nhắn");
        assertSame(Display2.messages, Display2.currentScreen);
        softLeft();
        Display2.inputDialog.layout.setText("chào binh");
        softLeft();
        TestClient.Frame chat = binh.next(9);
        chat.in.readShort();
        assertEquals(id("an"), chat.in.readInt());
        assertEquals("chào binh", chat.in.readUTF());
        Emulator.press(-7);
        assertSame(screen, Display2.currentScreen);
        // add binh as a friend
        softLeft();
        choose("Kết bạn với");
        choose("binh");
        assertTrue(waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return server.account("an").friends.contains(server.account("binh")) && Display2.currentDialog == Display2.messageBox;
            }
        }));
        fire();
        // kick binh
        softLeft();
        choose("Kick..");
        choose("binh");
        TestClient.Frame kick = binh.next(11);
        kick.in.readShort();
        assertEquals(id("binh"), kick.in.readInt());
        assertTrue(waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return seatOf(id("binh")) == -1;
            }
        }));
        assertSame(screen, Display2.currentScreen);
    }

    @Test
    public void leavingInARoundAsksFirstAndGoesBackToTheTableList() throws Exception {
        MauBinhRounds.nextDeck = deck(AN, BINH_FOULED);
        startRound();
        softLeft();
        choose("Rời bàn");
        assertSame(Display2.messageBox, Display2.currentDialog);
        softLeft(); // Có
        TestClient.Frame left = binh.next(14);
        assertEquals(id("an"), left.in.readInt());
        assertEquals(id("binh"), left.in.readInt());
        assertTrue(waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == RoomListData.getInstance();
            }
        }));
        // the leaver's hand counts as fouled: binh alone takes the round when it arranges
        binh.send(21, new Bytes().b(room).b(table).raw(BINH_FOULED).done());
        DataInputStream in = binh.next(51).in;
        in.readShort();
        assertFalse(in.readBoolean());
        assertFalse(in.readBoolean());
        assertEquals(-1, in.readByte());
    }

    @Test
    public void aPlayerJoiningDuringARoundSeesItsTimeLeft() throws Exception {
        // cuong and test play at another table; an joins it in the round
        int busy = 7;
        TestClient owner = join("cuong", busy, 1);
        TestClient test = join("test", busy, 1);
        try {
            test.send(16, new Bytes().b(1).b(busy).bool(true).done());
            owner.next(16);
            MauBinhRounds.nextDeck = deck(AN, BINH_FOULED);
            owner.send(20, new Bytes().b(1).b(busy).done());
            owner.next(20);
            NetworkClient.getInstance().joinTable(1, busy);
            assertTrue(waitFor(5000, new Emulator.Condition() {
                public boolean holds() {
                    return screen.room == 1 && screen.inGame && screen.ready && screen.deadline > 50 && screen.deadline <= 60;
                }
            }));
            assertEquals(0, screen.spectators.size());
            // nothing to press but the menu until the round's result
            assertEquals(null, screen.centerCommand);
            assertEquals(null, screen.rightCommand);
            // the result leaves the balance of the player who sat out as it is
            final int gold = server.account("an").gold;
            final int cuong = server.account("cuong").gold;
            owner.send(21, new Bytes().b(1).b(busy).raw(AN).done());
            test.send(21, new Bytes().b(1).b(busy).raw(BINH_FOULED).done());
            assertTrue(waitFor(5000, new Emulator.Condition() {
                public boolean holds() {
                    return screen.started && player(seatOf(id("cuong"))).balances[5] != cuong;
                }
            }));
            Thread.sleep(300);
            assertEquals(gold, player(seatOf(id("an"))).balances[5]);
            assertEquals(gold, GameMidlet.localPlayer.balances[5]);
        } finally {
            owner.close();
            test.close();
        }
    }

    // ---- helpers ----

    /** binh readies, an presses Bắt đầu; returns binh's deal (20) once an's hand is shown. */
    TestClient.Frame startRound() throws Exception {
        binh.send(16, new Bytes().b(room).b(table).bool(true).done());
        assertTrue(waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return player(1).ready && "Bắt đầu".equals(label(screen.centerCommand));
            }
        }));
        fire();
        TestClient.Frame deal = binh.next(20);
        assertTrue(waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return screen.ready && screen.spectators.size() == 13 && screen.rightCommand == screen.playKey && handAtRest();
            }
        }));
        return deal;
    }

    TestClient join(String name, int t) throws Exception {
        return join(name, t, room);
    }

    TestClient join(String name, int t, int r) throws Exception {
        TestClient c = new TestClient(server.port());
        assertEquals(100, c.login(name, name).code);
        c.send(102, new Bytes().b(1).done());
        c.next(105);
        c.send(103, new Bytes().b(r).done());
        c.next(106);
        c.send(8, new Bytes().b(r).b(t).utf("").done());
        c.next(8);
        return c;
    }

    static byte[] deck(byte[] first, byte[] second) {
        byte[] deck = new byte[52];
        boolean[] used = new boolean[52];
        int k = 0;
        for (int i = 0; i < 13; i++) {
            deck[k++] = first[i];
            used[first[i]] = true;
        }
        for (int i = 0; i < 13; i++) {
            deck[k++] = second[i];
            used[second[i]] = true;
        }
        for (int c = 0; c < 52; c++) {
            if (!used[c]) {
                deck[k++] = (byte) c;
            }
        }
        return deck;
    }

    /** Waits for the table's word (21: b room, b table, i id) that player id has arranged. */
    static boolean arranged(TestClient c, int id, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        TestClient.Frame f;
        while ((f = c.poll(21, Math.max(1, end - System.currentTimeMillis()))) != null) {
            f.in.readShort();
            if (f.in.readInt() == id) {
                return true;
            }
        }
        return false;
    }

    int intBet() {
        return screen.bet;
    }

    static int id(String name) {
        return server.account(name).id;
    }

    Player2 player(int seat) {
        return (Player2) screen.players.elementAt(seat);
    }

    int seatOf(int id) {
        Vector players = screen.players;
        for (int i = 0; i < players.size(); i++) {
            if (((Player2) players.elementAt(i)).id == id) {
                return i;
            }
        }
        return -1;
    }

    /** The dealt hand has slid into place (a card picked while it moves drops when it arrives). */
    boolean handAtRest() {
        for (int i = 0; i < screen.spectators.size(); i++) {
            if (card(i).x != card(i).targetY || card(i).y != card(i).targetX) {
                return false;
            }
        }
        return true;
    }

    Card card(int i) {
        return (Card) screen.spectators.elementAt(i);
    }

    byte[] handValues() {
        byte[] v = new byte[13];
        for (int i = 0; i < 13; i++) {
            v[i] = card(i).value;
        }
        return v;
    }

    static String label(MenuItem item) {
        return item == null ? null : item.label;
    }

    /** The texts of the bubbles and floating amounts now on screen. */
    static Vector texts() {
        Vector v = new Vector();
        Object[] effects = Display2.effects.toArray();
        for (int i = 0; i < effects.length; i++) {
            v.addElement(field(effects[i], "text"));
        }
        return v;
    }

    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int intField(Object o, String name) {
        return ((Integer) field(o, name)).intValue();
    }

    static void assertArrayEquals(byte[] expected, byte[] actual) {
        org.junit.Assert.assertArrayEquals(expected, actual);
    }

    /** Picks the item of the open pop-up menu by its label, with the keys. */
    static void choose(String label) throws Exception {
        assertTrue(waitFor(5000, new Emulator.Condition() {
            public boolean holds() {
                return Display2.menu.visible;
            }
        }));
        Vector items = Display2.menu.items;
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (label.equals(((MenuItem) items.elementAt(i)).label)) {
                index = i;
            }
        }
        assertTrue("menu item " + label, index >= 0);
        for (int i = 0; i < index; i++) {
            press(Canvas.DOWN);
        }
        softLeft();
    }

    static void softLeft() throws InterruptedException {
        Emulator.press(-6);
    }

    static void fire() throws InterruptedException {
        press(Canvas.FIRE);
    }

    static void press(int gameAction) throws InterruptedException {
        Emulator.press(GameMidlet.gameData.getKeyCode(gameAction));
    }

    static boolean waitFor(long millis, Emulator.Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.holds();
    }
}
