import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pot and bet rules of the stand-in's Xì tố hands (XiToRounds), played by TestClients at one
 * table of room 0 (stake 500); a stacked deck gives each seat five cards in turn.
 */
public class XiToRulesTest {

    static final int STAKE = 500;
    static StandInServer server;
    static int nextTable;
    int table;
    TestClient[] c;
    Account[] a;
    // every client of the test, closed after it
    List<TestClient> clients = new ArrayList<>();

    static final List<String> RANKS = Arrays.asList("7 8 9 10 J Q K A".split(" "));

    /** Cards by name, as "Ah 10s": ranks 7 .. A, suits s ♠, c ♣, d ♦, h ♥; card code = rank * 4 + suit. */
    static int[] hand(String names) {
        return Arrays.stream(names.split(" ")).mapToInt(name -> {
            int suitAt = name.length() - 1, rank = RANKS.indexOf(name.substring(0, suitAt)), suit = "scdh".indexOf(name.charAt(suitAt));
            assertTrue(name, rank >= 0 && suit >= 0);
            return rank * 4 + suit;
        }).toArray();
    }

    static long value(String names) {
        int[] cards = hand(names);
        return XiToRounds.value(cards, 0, cards.length);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        XiToRounds.streetMillis = 200;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshTable() {
        table = nextTable++;
        XiToRounds.turnSeconds = 20;
        XiToRounds.graceMillis = 8000;
    }

    @After
    public void close() {
        for (TestClient client : clients) {
            client.close();
        }
    }

    /** The players sit down in this order (seat 0 is the owner). */
    void sit(String... names) throws Exception {
        c = new TestClient[names.length];
        a = new Account[names.length];
        for (int i = 0; i < names.length; i++) {
            c[i] = askSeat(names[i]);
            c[i].next(8);
            a[i] = server.account(names[i]);
        }
    }

    /** name logs in and asks to sit; the reply (8 or 104) is left to the caller. */
    TestClient askSeat(String name) throws Exception {
        TestClient t = new TestClient(server.port());
        clients.add(t);
        t.login(name, name);
        t.send(102, new Bytes().b(2).done());
        t.next(105);
        t.send(8, atTable().utf("").done());
        return t;
    }

    Bytes atTable() {
        return new Bytes().b(0).b(table);
    }

    /** Everyone but the owner readies, the owner starts with these cards by seat; returns the first better's id. */
    int start(String... seats) throws Exception {
        // the dealt cards, then the rest in order
        int[] dealt = hand(String.join(" ", seats));
        XiToRounds.stackedDeck = IntStream.concat(Arrays.stream(dealt),
                IntStream.range(0, 32).filter(v -> Arrays.stream(dealt).noneMatch(d -> d == v))).toArray();
        for (int i = 1; i < c.length; i++) {
            c[i].send(16, atTable().bool(true).done());
            c[0].next(16);
        }
        c[0].send(20, atTable().done());
        int first = 0;
        for (TestClient client : c) {
            int[] deal = seen(client, 20, "bbbbbbbii");
            first = deal[7];
            assertEquals(STAKE, deal[8]);
        }
        return first;
    }

    /** The next frame of code, after this table's room and table: per letter of layout, b a byte, i an int. */
    int[] seen(TestClient to, int code, String layout) throws Exception {
        DataInputStream in = to.next(code).in;
        assertEquals(0, in.readByte());
        assertEquals(table, in.readByte());
        int[] r = new int[layout.length()];
        for (int i = 0; i < r.length; i++) {
            r[i] = layout.charAt(i) == 'b' ? in.readByte() : in.readInt();
        }
        return r;
    }

    /** seat bets total; returns the bet (21) as seat 0 sees it: {playerId, total, stack 0 .. 4, next}. */
    int[] bet(int seat, int total) throws Exception {
        c[seat].send(21, atTable().i(total).done());
        return seen(c[0], 21, "iiiiiiii");
    }

    /** The next street (59) as seat 0 sees it: {card of seat 0 .. 4, next}. */
    int[] streetSeen() throws Exception {
        return seen(c[0], 59, "bbbbbi");
    }

    /** The end (60): {hole 0 .. 4, winnerId, stack 0 .. 4, score 0 .. 4, gold 0 .. 4}. */
    int[] endSeen(TestClient to) throws Exception {
        return seen(to, 60, "bbbbbiiiiiibbbbbiiiii");
    }

    /** The next fold (49) as seat 0 sees it: who folded and who bets next. */
    void assertFold(int foldedId, int nextId) throws Exception {
        assertArrayEquals(new int[] { foldedId, nextId }, seen(c[0], 49, "ii"));
    }

    @Test
    public void fiveCardHandsRankAndTiesGoByTheSuitOfTheDecidingCard() {
        // straight flush, four, full house, flush, straight, three, two pair, pair, high card
        String[] order = { "10s Js Qs Ks As", "As Ac Ad Ah 7s", "8s 8c 8d 7s 7c", "7d 9d 10d Qd Ad", "7s 8c 9d 10h Js",
                "9s 9c 9d As Ks", "Ks Kc Qs Qc Ac", "Ad Ac 7s 8s 9s", "Ah Kc Qc Jc 9s" };
        for (int i = 1; i < order.length; i++) {
            assertTrue(order[i - 1] + " beats " + order[i], value(order[i - 1]) > value(order[i]));
        }
        // the same pair of aces: the one with Ah wins; pairs beat a high card among open cards
        assertTrue(value("Ah As 7s 8s 9d") > value("Ad Ac 7c 8c 9c"));
        assertTrue("kickers before suits", value("Ad Ac Ks Qs 10c") > value("Ah As 7s 8s 9s"));
        assertTrue(value("7s 7c") > value("Ah Kh"));
        assertTrue(value("Ah") > value("Ad"));
    }

    @Test
    public void bestShowingBetsFirstRaisesReopenAndAMatchedRoundDealsTheNextCard() throws Exception {
        sit("an", "binh", "cuong");
        assertEquals("binh shows the ace", a[1].id, start("7s 7c 7d 7h 10s", "8s As 8c 8d 9s", "Js Qs Jc Jd 9c"));
        int[] b = bet(1, 100);
        assertEquals(a[1].id, b[0]);
        assertEquals(100, b[1]);
        assertEquals(STAKE - 100, b[3]);
        assertEquals(a[2].id, b[7]);
        c[0].send(21, atTable().i(50).done()); // out of turn: ignored
        b = bet(2, 300); // cuong raises
        assertEquals(300, b[1]);
        assertEquals(a[0].id, b[7]);
        b = bet(0, 0); // a total below the level is a call
        assertEquals(a[0].id, b[0]);
        assertEquals(300, b[1]);
        assertEquals(STAKE - 300, b[2]);
        assertEquals("binh has to answer the raise", a[1].id, b[7]);
        assertEquals("the round is over", -1, bet(1, 300)[7]);
        int[] s = streetSeen();
        assertEquals(hand("7d")[0], s[0]);
        assertEquals("an's pair of sevens shows best", a[0].id, s[5]);
        // an checks, binh bets more than it holds: all in; the others may only call or fold
        bet(0, 0);
        b = bet(1, 100000);
        assertEquals(200, b[1]);
        assertEquals(0, b[3]);
        c[2].send(49, atTable().done());
        c[2].send(49, atTable().done()); // cuong folds again: ignored
        assertFold(a[2].id, a[0].id);
        assertNull(c[0].poll(49, 300));
        bet(0, 200);
        // nobody can bet any more: the streets run out, then the showdown
        assertEquals(-1, streetSeen()[5]);
        assertEquals(-1, streetSeen()[5]);
        int[] end = endSeen(c[0]);
        assertEquals("four sevens", a[0].id, end[5]);
        assertArrayEquals(hand("7s 8s"), Arrays.copyOf(end, 2));
        assertEquals("cuong folded: its card goes out too, for its row", hand("Js")[0], end[2]);
        assertEquals("the pot: 500 + 500 + 300", 1300, end[6]);
        assertEquals(0, end[7]);
        assertEquals(200, end[8]);
        assertEquals(2 * XiToRounds.WIN_SCORE, end[11]);
        assertEquals(a[0].gold, end[16]);
    }

    @Test
    public void thePotGoesToTheWinnersGoldAndEveryStackBack() throws Exception {
        sit("an", "binh");
        int goldAn = a[0].gold, goldBinh = a[1].gold;
        assertEquals(a[0].id, start("Ah Ad Ac 7s 7c", "Kh Kd Kc 8s 8c"));
        assertEquals("the stake is set aside", goldAn - STAKE, a[0].gold);
        int[] bets = { 50, 120, 0, 30 };
        for (int street = 2; street <= 5; street++) {
            int at = street == 2 || streetSeen()[5] == a[0].id ? 0 : 1;
            bet(at, bets[street - 2]);
            bet(1 - at, bets[street - 2]);
        }
        int[] end = endSeen(c[1]);
        int pot = 2 * (50 + 120 + 0 + 30);
        assertEquals("aces full of sevens beat kings full of eights", a[0].id, end[5]);
        assertEquals(STAKE - pot / 2 + pot, end[6]);
        assertEquals(STAKE - pot / 2, end[7]);
        assertEquals(goldAn + pot / 2, a[0].gold);
        assertEquals(goldBinh - pot / 2, a[1].gold);
        assertEquals(a[1].gold, end[17]);
        assertEquals(1, a[0].won[2]);
        assertEquals(1, a[1].played[2]);
    }

    @Test
    public void aLeaverLosesTheStakeAndAnIdleTurnFolds() throws Exception {
        sit("an", "binh", "cuong");
        XiToRounds.turnSeconds = 1;
        XiToRounds.graceMillis = 0;
        int goldCuong = a[2].gold;
        assertEquals(a[0].id, start("7s Ah 7c 7d 7h", "8s 10s 8c 8d 9s", "Js Qs Jc Jd 9c"));
        bet(0, 100);
        // binh does nothing: the server folds it when the turn runs out
        assertFold(a[1].id, a[2].id);
        // cuong leaves: its fold (49) comes before its leave (14), and an wins its whole stake
        c[2].send(14, atTable().done());
        assertFold(a[2].id, -1);
        int[] end = endSeen(c[0]);
        assertEquals(a[0].id, end[5]);
        assertEquals("no showdown: the hole cards go out all the same", hand("7s")[0], end[0]);
        assertEquals(STAKE - 100 + 100 + STAKE, end[6]);
        assertEquals(STAKE, end[7]);
        assertEquals(0, end[8]);
        assertEquals(goldCuong - STAKE, a[2].gold);
        assertEquals(a[2].id, c[0].next(14).in.readInt());
    }

    @Test
    public void aPlayerWhoSitsDownDuringAHandGetsItSoFar() throws Exception {
        sit("an", "binh");
        start("7s Ah 7c 7d 7h", "8s 10s 8c 8d 9s");
        bet(0, 100);
        bet(1, 100);
        streetSeen();
        TestClient late = askSeat("cuong");
        late.next(8);
        int[] soFar = seen(late, 62, "bbbbbbbbbbbiiiiiiii");
        assertEquals("two open cards each", 2, soFar[0]);
        assertArrayEquals(hand("Ah 7c 10s 8c"), Arrays.copyOfRange(soFar, 1, 5));
        assertArrayEquals("seats not in this hand", new int[] { -1, -1, -1, -1, -1, -1 }, Arrays.copyOfRange(soFar, 5, 11));
        assertArrayEquals("stacks", new int[] { STAKE - 100, STAKE - 100, 0 }, Arrays.copyOfRange(soFar, 11, 14));
        assertArrayEquals("bets", new int[] { 100, 100, 0 }, Arrays.copyOfRange(soFar, 16, 19));
    }

    @Test
    public void theOwnerSetsTheSeatCountBetweenHands() throws Exception {
        sit("an", "binh", "cuong");
        c[1].send(56, atTable().b(3).done());
        assertNull("only the owner", c[1].poll(104, 300));
        c[0].send(56, atTable().b(2).done());
        assertEquals("Bàn đang có 3 người, không thể đặt 2 người.", c[0].next(104).in.readUTF());
        c[0].send(56, atTable().b(3).done());
        assertEquals("Bàn chơi đã đặt tối đa 3 người.", c[0].next(104).in.readUTF());
        TestClient fourth = askSeat("dung");
        assertEquals("Bàn đã đủ người.", fourth.next(104).in.readUTF());
        // everyone leaves: the table takes five again
        for (int i = 0; i < 3; i++) {
            c[i].send(14, atTable().done());
        }
        Thread.sleep(300);
        fourth.send(8, atTable().utf("").done());
        fourth.next(8);
    }
}
