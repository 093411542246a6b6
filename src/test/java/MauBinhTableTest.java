import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
 * The Mậu binh (HOLLA) table with two players: the emulator's client ("an", who opens each table
 * and owns it) driven by its keys, and a socket client ("binh") at the same table of the stand-in
 * server. Each test takes a table of its own.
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
        server = StandInServer.start(0);
        Lobby.start();
        Lobby.pressChoose(server.port(), "an", "an");
        Lobby.waitFor(() -> GameMidlet.localPlayer != null && "an".equals(GameMidlet.localPlayer.name), SETUP_MILLIS);
        // HOLLA on the wheel menu: the theme, then its room list
        RoomListScreen.theme = 1;
        NetworkClient.getInstance().requestRoomList(1);
        Lobby.waitFor(() -> Display2.currentScreen == RoomListScreen.getInstance(), SETUP_MILLIS);
        assertSame(GamePacketHandler.instance, AppState.getInstance().handler);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** an enters the room, opens a new table (its owner), binh sits down at it. */
    @Before
    public void openTable() throws Exception {
        room = tables / 8;
        table = tables % 8;
        tables++;
        Display2.closeDialog();
        Display2.menu.visible = false;
        DeckManager.getInstance().resetForRoom();
        NetworkClient.getInstance().joinRoom(room);
        NetworkClient.getInstance().joinTable(room, table);
        Lobby.waitFor(() -> Display2.currentScreen == screen && screen.table == table && screen.room == room, SETUP_MILLIS);
        binh = join("binh", table, room);
        Lobby.waitFor(() -> seatOf(id("binh")) == 1, SETUP_MILLIS);
    }

    @After
    public void closeClients() {
        binh.close();
        MauBinhRounds.nextDeck = null;
        MauBinhRounds.arrangeSeconds = 60;
    }

    @Test
    public void ownerSetsStakeSeatsAndPasswordAndEachGetsThirteenCardsLaidOut3_5_5() throws Exception {
        Lobby.tableMenu("Cài đặt", "Đặt tiền cược");
        Lobby.enter("20000");
        DataInputStream stake = binh.next(19).in;
        stake.readShort();
        assertEquals(20000, stake.readInt());
        Lobby.waitFor(() -> screen.bet == 20000);
        // seat count: Solo 2 người; a third player is then turned away
        Lobby.tableMenu("Cài đặt", "Đặt số người", "Solo 2 người");
        Lobby.waitFor(() -> Display2.currentDialog == Display2.messageBox);
        Lobby.key(Canvas.FIRE);
        TestClient third = Lobby.inRoom(server.port(), "test", 1, room);
        try {
            third.send(8, new Bytes().b(room).b(table).utf("").done());
            assertEquals("Bàn đã đủ người.", third.next(104).in.readUTF());
        } finally {
            third.close();
        }
        // password (the menu comes back once the seat count's message is closed)
        Lobby.tableMenu("Cài đặt", "Đặt mật khẩu");
        Lobby.enter("abc");
        Lobby.waitFor(() -> "abc".equals(server.table(1, room, table).password));
        Display2.closeDialog();
        // binh readies, an starts: thirteen cards each
        DataInputStream deal = startRound();
        assertEquals(20000, screen.bet);
        assertEquals(13, screen.hand.size());
        assertEquals("Xong", screen.rightCommand.label);
        assertEquals(room, deal.readByte());
        assertEquals(table, deal.readByte());
        assertEquals(60, deal.readByte());
        deal.skipBytes(13);
        assertEquals(id("binh"), deal.readInt());
        // laid out 3/5/5 (a double gap after the third and the eighth card), in rising order
        int gap = card(1).targetX - card(0).targetX;
        for (int i = 0; i < 12; i++) {
            assertEquals("gap after card " + i, i == 2 || i == 7 ? 2 * gap : gap, card(i + 1).targetX - card(i).targetX);
            assertTrue(card(i).value < card(i + 1).value);
        }
    }

    @Test
    public void twoPickedCardsSwapXongSubmitsAndTheOtherIsMarked() throws Exception {
        MauBinhRounds.nextDeck = Lobby.deck(AN, BINH_FOULED);
        startRound();
        int first = (Integer) Lobby.field(screen, "selectedIndex");
        int second = (first + 1) % 13;
        byte a = card(first).value;
        byte b = card(second).value;
        Lobby.key(Canvas.UP);
        Lobby.key(Canvas.RIGHT);
        Lobby.key(Canvas.UP);
        assertTrue(card(first).selected && card(second).selected);
        assertEquals("Đổi", screen.centerCommand.label);
        Lobby.key(Canvas.FIRE);
        assertEquals(b, card(first).value);
        assertEquals(a, card(second).value);
        // binh has arranged: an's screen marks binh's seat
        binhArranges(BINH_FOULED);
        Lobby.waitFor(() -> ((boolean[]) Lobby.field(screen, "markedSeats"))[1]);
        byte[] order = handValues();
        Emulator.press(-7);
        assertTrue("an's arrangement told to the table", arranged(binh, id("an"), 5000));
        assertResultShowsAnInOrder(order);
    }

    @Test
    public void timeRunningOutSubmitsTheCurrentOrder() throws Exception {
        MauBinhRounds.nextDeck = Lobby.deck(AN, BINH_FOULED);
        MauBinhRounds.arrangeSeconds = 2;
        startRound();
        byte[] order = handValues();
        binhArranges(BINH_FOULED);
        assertTrue("an's own time-out submit", arranged(binh, id("an"), 8000));
        assertResultShowsAnInOrder(order);
    }

    @Test
    public void resultIsDealtInThreeStepsWithNamesMoneyAndLung() throws Exception {
        MauBinhRounds.nextDeck = Lobby.deck(AN, BINH_FOULED);
        int anBefore = server.account("an").gold;
        startRound();
        int bet = screen.bet;
        binhArranges(BINH_FOULED);
        Emulator.press(-7); // Xong
        // binh's result: fouled; an's groups a high card, a pair and a full house
        DataInputStream in = result();
        in.skipBytes(13 + 3);
        assertEquals(1, in.readByte());
        assertEquals(2, in.readByte());
        assertEquals(7, in.readByte());
        in.readInt();
        assertTrue(in.readBoolean());
        DataInputStream bonus = binh.next(52).in;
        bonus.readShort();
        assertEquals(id("an"), bonus.readInt());
        assertEquals(3 * bet, bonus.readInt());
        int anGold = server.account("an").gold;
        int binhGold = server.account("binh").gold;
        // three groups and the bonus of three more
        assertEquals(6 * bet, anGold - anBefore);
        // first step: the back five, "Cù lũ" against "Lủng"; the bonus (52) "Sập 3 chi" paid at once
        Lobby.waitFor(() -> screen.started && player(0).balances[5] == anGold - 2 * bet && Lobby.showing("Cù lũ") && Lobby.showing("Lủng"));
        assertTrue(Lobby.showing("Sập 3 chi"));
        assertEquals("Tiếp tục", screen.centerCommand.label);
        // second step: the middle five, "Đôi", one more bet
        Lobby.key(Canvas.FIRE);
        Lobby.waitFor(() -> player(0).balances[5] == anGold - bet && Lobby.showing("Đôi") && Lobby.showing("Lủng"));
        // third step: the front three (a high card has no name), final balances as the server's
        Lobby.key(Canvas.FIRE);
        Lobby.waitFor(() -> player(0).balances[5] == anGold && player(1).balances[5] == binhGold && Lobby.showing("Lủng"));
        assertEquals(anGold, GameMidlet.localPlayer.balances[5]);
        assertSame(screen.continueKey, screen.centerCommand);
        // Tiếp tục: the next round's keys
        Lobby.key(Canvas.FIRE);
        Lobby.waitFor(() -> !screen.ready && !screen.started && screen.hand.size() == 0 && Lobby.is(screen.centerCommand, "Bắt đầu"));
        startRound();
    }

    @Test
    public void wholeHandWinIsShownAtOnce() throws Exception {
        MauBinhRounds.nextDeck = Lobby.deck(AN, BINH_SIX_PAIRS);
        startRound();
        int bet = screen.bet;
        binhArranges(BINH_SIX_PAIRS);
        Emulator.press(-7);
        DataInputStream in = binh.next(51).in;
        in.readShort();
        assertTrue(in.readBoolean());
        assertEquals(0, in.readByte());
        assertEquals(0, in.readByte());
        int anBefore = in.readInt();
        assertEquals(1, in.readByte());
        assertEquals(4, in.readByte());
        in.skipBytes(13);
        int binhBefore = in.readInt();
        int anGold = server.account("an").gold;
        int binhGold = server.account("binh").gold;
        // the balances sent are those before the round; the client adds the money as it shows it
        assertEquals(anGold + 3 * bet, anBefore);
        assertEquals(binhGold - 3 * bet, binhBefore);
        Lobby.waitFor(() -> screen.started && player(0).balances[5] == anGold && player(1).balances[5] == binhGold
                && Lobby.showing("Lục phé bôn"));
        assertTrue(Lobby.showing("+" + 3 * bet));
        assertSame(screen.continueKey, screen.centerCommand);
        Lobby.key(Canvas.FIRE);
        Lobby.waitFor(() -> !screen.ready && !screen.started);
    }

    @Test
    public void chatAddFriendAndKick() throws Exception {
        binh.send(9, new Bytes().b(room).b(table).utf("chào an").done());
        Lobby.waitFor(() -> Lobby.showing("chào an"));
        // an writes from the message board
        Lobby.tableMenu("Tin nhắn");
        assertSame(Display2.messages, Display2.currentScreen);
        Emulator.press(-6);
        Lobby.enter("chào binh");
        DataInputStream chat = binh.next(9).in;
        chat.readShort();
        assertEquals(id("an"), chat.readInt());
        assertEquals("chào binh", chat.readUTF());
        Emulator.press(-7);
        assertSame(screen, Display2.currentScreen);
        Lobby.tableMenu("Kết bạn với", "binh");
        Lobby.waitFor(() -> server.account("an").friends.contains(server.account("binh")) && Display2.currentDialog == Display2.messageBox);
        Lobby.key(Canvas.FIRE);
        Lobby.tableMenu("Kick..", "binh");
        DataInputStream kick = binh.next(11).in;
        kick.readShort();
        assertEquals(id("binh"), kick.readInt());
        Lobby.waitFor(() -> seatOf(id("binh")) == -1);
        assertSame(screen, Display2.currentScreen);
    }

    @Test
    public void leavingInARoundAsksFirstAndGoesBackToTheTableList() throws Exception {
        MauBinhRounds.nextDeck = Lobby.deck(AN, BINH_FOULED);
        startRound();
        Lobby.tableMenu("Rời bàn");
        assertSame(Display2.messageBox, Display2.currentDialog);
        Emulator.press(-6); // Có
        DataInputStream left = binh.next(14).in;
        assertEquals(id("an"), left.readInt());
        assertEquals(id("binh"), left.readInt());
        Lobby.waitFor(() -> Display2.currentScreen == RoomListData.getInstance());
        // the leaver's hand counts as fouled: binh alone takes the round when it arranges
        binhArranges(BINH_FOULED);
        assertEquals(-1, result().readByte());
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
            MauBinhRounds.nextDeck = Lobby.deck(AN, BINH_FOULED);
            owner.send(20, new Bytes().b(1).b(busy).done());
            owner.next(20);
            NetworkClient.getInstance().joinTable(1, busy);
            Lobby.waitFor(() -> screen.room == 1 && screen.inGame && screen.ready && screen.deadline > 50 && screen.deadline <= 60);
            assertEquals(0, screen.hand.size());
            // nothing to press but the menu until the round's result
            assertNull(screen.centerCommand);
            assertNull(screen.rightCommand);
            // the result leaves the balance of the player who sat out as it is
            int gold = server.account("an").gold;
            int cuong = server.account("cuong").gold;
            owner.send(21, new Bytes().b(1).b(busy).raw(AN).done());
            test.send(21, new Bytes().b(1).b(busy).raw(BINH_FOULED).done());
            Lobby.waitFor(() -> screen.started && player(seatOf(id("cuong"))).balances[5] != cuong);
            Thread.sleep(300);
            assertEquals(gold, player(seatOf(id("an"))).balances[5]);
            assertEquals(gold, GameMidlet.localPlayer.balances[5]);
            // the owner raises the bet above an's gold: an is told so, and the new bet stands
            owner.send(19, new Bytes().b(1).b(busy).i(gold + 1).done());
            Lobby.waitForMessage("Bạn không đủ tiền cược");
            assertEquals(gold + 1, screen.bet);
        } finally {
            owner.close();
            test.close();
        }
    }

    /** binh readies, an presses Bắt đầu; returns binh's deal (20) once an's hand is shown. */
    DataInputStream startRound() throws Exception {
        binh.send(16, new Bytes().b(room).b(table).bool(true).done());
        Lobby.waitFor(() -> player(1).ready && Lobby.is(screen.centerCommand, "Bắt đầu"));
        Lobby.key(Canvas.FIRE);
        DataInputStream deal = binh.next(20).in;
        Lobby.waitFor(() -> screen.ready && screen.hand.size() == 13 && screen.rightCommand == screen.playKey && handAtRest());
        return deal;
    }

    TestClient join(String name, int t, int r) throws Exception {
        TestClient c = Lobby.inRoom(server.port(), name, 1, r);
        c.send(8, new Bytes().b(r).b(t).utf("").done());
        c.next(8);
        return c;
    }

    void binhArranges(byte[] cards) throws Exception {
        binh.send(21, new Bytes().b(room).b(table).raw(cards).done());
    }

    /** binh's result (51) of a round without a whole-hand win, read up to an's cards. */
    DataInputStream result() throws Exception {
        DataInputStream in = binh.next(51).in;
        in.readShort();
        assertFalse(in.readBoolean());
        assertFalse(in.readBoolean());
        return in;
    }

    void assertResultShowsAnInOrder(byte[] order) throws Exception {
        byte[] sent = new byte[13];
        result().readFully(sent);
        assertArrayEquals(order, sent);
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
        for (int i = 0; i < screen.hand.size(); i++) {
            if (card(i).x != card(i).targetX || card(i).y != card(i).targetY) {
                return false;
            }
        }
        return true;
    }

    Card card(int i) {
        return (Card) screen.hand.elementAt(i);
    }

    byte[] handValues() {
        byte[] v = new byte[13];
        for (int i = 0; i < 13; i++) {
            v[i] = card(i).value;
        }
        return v;
    }
}
