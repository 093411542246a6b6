import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pot and bet rules of the stand-in's Xì tố hands (XiToRounds), played by TestClients at one
 * table of room 0 (stake 500): who bets first, calls, raises and all-ins, the end of a betting
 * round, folds (repeated, on time-out, by leaving), the pot to the best five-card hand, a player
 * who sits down during a hand (62) and the owner's seat count (56). Card code = rank * 4 + suit,
 * rank 0 = '7' .. 7 = 'A', suit 0 ♠ .. 3 ♥; a stacked deck gives each seat five cards in turn.
 */
public class XiToRulesTest {

    static final int STAKE = 500;
    static StandInServer server;
    static int nextTable = 0;
    int table;
    TestClient[] c;
    Account[] a;

    static int card(int rank, int suit) {
        return rank * 4 + suit;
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
        for (int i = 0; c != null && i < c.length; i++) {
            if (c[i] != null) {
                c[i].close();
            }
        }
    }

    /** The players sit down in this order (seat 0 is the owner). */
    void sit(String... names) throws Exception {
        c = new TestClient[names.length];
        a = new Account[names.length];
        for (int i = 0; i < names.length; i++) {
            c[i] = join(names[i]);
            a[i] = server.account(names[i]);
        }
    }

    TestClient join(String name) throws Exception {
        TestClient t = new TestClient(server.port());
        t.login(name, name);
        t.send(102, new Bytes().b(2).done());
        t.next(105);
        t.send(8, new Bytes().b(0).b(table).utf("").done());
        t.next(8);
        return t;
    }

    /** Everyone but the owner readies, the owner starts; returns the first better's id. */
    int start(int[]... seats) throws Exception {
        int[] deck = new int[32];
        boolean[] used = new boolean[32];
        int k = 0;
        for (int s = 0; s < seats.length; s++) {
            for (int i = 0; i < 5; i++) {
                deck[k++] = seats[s][i];
                used[seats[s][i]] = true;
            }
        }
        for (int v = 0; v < 32; v++) {
            if (!used[v]) {
                deck[k++] = v;
            }
        }
        for (int i = 1; i < c.length; i++) {
            c[i].send(16, new Bytes().b(0).b(table).bool(true).done());
            c[0].next(16);
        }
        XiToRounds.stackedDeck = deck;
        c[0].send(20, new Bytes().b(0).b(table).done());
        int first = 0;
        for (int i = 0; i < c.length; i++) {
            DataInputStream in = c[i].next(20).in;
            in.skipBytes(3 + 6);
            first = in.readInt();
            assertEquals(STAKE, in.readInt());
        }
        return first;
    }

    void bet(int seat, int total) throws Exception {
        c[seat].send(21, new Bytes().b(0).b(table).i(total).done());
    }

    void fold(int seat) throws Exception {
        c[seat].send(49, new Bytes().b(0).b(table).done());
    }

    /** The next 21 as seat 0 sees it: {playerId, total, next, stack 0 .. stack 4}. */
    int[] betSeen() throws Exception {
        DataInputStream in = c[0].next(21).in;
        in.skipBytes(2);
        int[] r = new int[8];
        r[0] = in.readInt();
        r[1] = in.readInt();
        for (int i = 0; i < 5; i++) {
            r[3 + i] = in.readInt();
        }
        r[2] = in.readInt();
        return r;
    }

    /** The next street (59) as seat 0 sees it: {next, card of seat 0 .. 4}. */
    int[] streetSeen(TestClient to) throws Exception {
        DataInputStream in = to.next(59).in;
        in.skipBytes(2);
        int[] r = new int[6];
        for (int i = 0; i < 5; i++) {
            r[1 + i] = in.readByte();
        }
        r[0] = in.readInt();
        return r;
    }

    /** The end (60): {winnerId, hole 0..4, stack 0..4, score 0..4, gold 0..4}. */
    int[] endSeen(TestClient to) throws Exception {
        DataInputStream in = to.next(60).in;
        in.skipBytes(2);
        int[] r = new int[21];
        for (int i = 0; i < 5; i++) {
            r[1 + i] = in.readByte();
        }
        r[0] = in.readInt();
        for (int i = 0; i < 5; i++) {
            r[6 + i] = in.readInt();
        }
        for (int i = 0; i < 5; i++) {
            r[11 + i] = in.readByte();
        }
        for (int i = 0; i < 5; i++) {
            r[16 + i] = in.readInt();
        }
        return r;
    }

    static int[] hand(int... cards) {
        return cards;
    }

    static long value(int... cards) {
        return XiToRounds.value(cards, 0, cards.length);
    }

    // ---- the rules ----

    @Test
    public void fiveCardHandsRankAndTiesGoByTheSuitOfTheDecidingCard() {
        long straightFlush = value(card(3, 0), card(4, 0), card(5, 0), card(6, 0), card(7, 0));
        long four = value(card(7, 0), card(7, 1), card(7, 2), card(7, 3), card(0, 0));
        long fullHouse = value(card(1, 0), card(1, 1), card(1, 2), card(0, 0), card(0, 1));
        long flush = value(card(0, 2), card(2, 2), card(3, 2), card(5, 2), card(7, 2));
        long straight = value(card(0, 0), card(1, 1), card(2, 2), card(3, 3), card(4, 0));
        long three = value(card(2, 0), card(2, 1), card(2, 2), card(7, 0), card(6, 0));
        long twoPair = value(card(6, 0), card(6, 1), card(5, 0), card(5, 1), card(7, 1));
        long pair = value(card(7, 2), card(7, 1), card(0, 0), card(1, 0), card(2, 0));
        long high = value(card(7, 3), card(6, 1), card(5, 1), card(4, 1), card(2, 0));
        long[] order = { straightFlush, four, fullHouse, flush, straight, three, twoPair, pair, high };
        for (int i = 1; i < order.length; i++) {
            assertTrue("rank " + i, order[i - 1] > order[i]);
        }
        // the same pair of aces: the one with A♥ wins; pairs beat a high card among open cards
        assertTrue(value(card(7, 3), card(7, 0), card(0, 0), card(1, 0), card(2, 2))
                > value(card(7, 2), card(7, 1), card(0, 1), card(1, 1), card(2, 1)));
        assertTrue("kickers before suits", value(card(7, 2), card(7, 1), card(6, 0), card(5, 0), card(3, 1))
                > value(card(7, 3), card(7, 0), card(0, 0), card(1, 0), card(2, 0)));
        assertTrue(value(card(0, 0), card(0, 1)) > value(card(7, 3), card(6, 3)));
        assertTrue(value(card(7, 3)) > value(card(7, 2)));
    }

    @Test
    public void bestShowingBetsFirstRaisesReopenAndAMatchedRoundDealsTheNextCard() throws Exception {
        sit("an", "binh", "cuong");
        int first = start(hand(card(0, 0), card(0, 1), card(0, 2), card(0, 3), card(3, 0)),
                hand(card(1, 0), card(7, 0), card(1, 1), card(1, 2), card(2, 0)),
                hand(card(4, 0), card(5, 0), card(4, 1), card(4, 2), card(2, 1)));
        assertEquals("binh shows the ace", a[1].id, first);
        bet(1, 100);
        int[] b = betSeen();
        assertEquals(a[1].id, b[0]);
        assertEquals(100, b[1]);
        assertEquals(a[2].id, b[2]);
        assertEquals(STAKE - 100, b[4]);
        bet(0, 50); // out of turn: ignored
        bet(2, 300); // cuong raises
        b = betSeen();
        assertEquals(300, b[1]);
        assertEquals(a[0].id, b[2]);
        bet(0, 0); // a total below the level is a call
        b = betSeen();
        assertEquals(a[0].id, b[0]);
        assertEquals(300, b[1]);
        assertEquals(STAKE - 300, b[3]);
        assertEquals("binh has to answer the raise", a[1].id, b[2]);
        bet(1, 300);
        b = betSeen();
        assertEquals("the round is over", -1, b[2]);
        int[] s = streetSeen(c[0]);
        assertEquals(card(0, 2), s[1]);
        assertEquals("an's pair of sevens shows best", a[0].id, s[0]);
        // an checks, binh bets more than it holds: all in; the others may only call or fold
        bet(0, 0);
        betSeen();
        bet(1, 100000);
        b = betSeen();
        assertEquals(200, b[1]);
        assertEquals(0, b[4]);
        fold(2);
        fold(2); // repeated: ignored
        DataInputStream in = c[0].next(49).in;
        in.skipBytes(2);
        assertEquals(a[2].id, in.readInt());
        assertEquals(a[0].id, in.readInt());
        assertNull(c[0].poll(49, 300));
        bet(0, 200);
        betSeen();
        // nobody can bet any more: the streets run out, then the showdown
        assertEquals(-1, streetSeen(c[0])[0]);
        assertEquals(-1, streetSeen(c[0])[0]);
        int[] end = endSeen(c[0]);
        assertEquals("four sevens", a[0].id, end[0]);
        assertEquals(card(0, 0), end[1]);
        assertEquals(card(1, 0), end[2]);
        assertEquals("cuong folded: its card stays hidden", -1, end[3]);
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
        int first = start(hand(card(7, 3), card(7, 2), card(7, 1), card(0, 0), card(0, 1)),
                hand(card(6, 3), card(6, 2), card(6, 1), card(1, 0), card(1, 1)));
        assertEquals(a[0].id, first);
        assertEquals("the stake is set aside", goldAn - STAKE, a[0].gold);
        int[] bets = { 50, 120, 0, 30 };
        for (int street = 2; street <= 5; street++) {
            int at = street == 2 ? 0 : streetSeen(c[0])[0] == a[0].id ? 0 : 1;
            bet(at, bets[street - 2]);
            betSeen();
            bet(1 - at, bets[street - 2]);
            betSeen();
        }
        int[] end = endSeen(c[1]);
        int pot = 2 * (50 + 120 + 0 + 30);
        assertEquals("aces full of sevens beat kings full of eights", a[0].id, end[0]);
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
        int first = start(hand(card(0, 0), card(7, 3), card(0, 1), card(0, 2), card(0, 3)),
                hand(card(1, 0), card(3, 0), card(1, 1), card(1, 2), card(2, 0)),
                hand(card(4, 0), card(5, 0), card(4, 1), card(4, 2), card(2, 1)));
        assertEquals(a[0].id, first);
        bet(0, 100);
        betSeen();
        // binh does nothing: the server folds it when the turn runs out
        DataInputStream in = c[0].next(49).in;
        in.skipBytes(2);
        assertEquals(a[1].id, in.readInt());
        assertEquals(a[2].id, in.readInt());
        // cuong leaves: its fold (49) comes before its leave (14), and an wins its whole stake
        c[2].send(14, new Bytes().b(0).b(table).done());
        in = c[0].next(49).in;
        in.skipBytes(2);
        assertEquals(a[2].id, in.readInt());
        assertEquals(-1, in.readInt());
        int[] end = endSeen(c[0]);
        assertEquals(a[0].id, end[0]);
        assertEquals("no showdown", -1, end[1]);
        assertEquals(STAKE - 100 + 100 + STAKE, end[6]);
        assertEquals(STAKE, end[7]);
        assertEquals(0, end[8]);
        assertEquals(goldCuong - STAKE, a[2].gold);
        assertEquals(a[2].id, c[0].next(14).in.readInt());
    }

    @Test
    public void aPlayerWhoSitsDownDuringAHandGetsItSoFar() throws Exception {
        sit("an", "binh");
        start(hand(card(0, 0), card(7, 3), card(0, 1), card(0, 2), card(0, 3)),
                hand(card(1, 0), card(3, 0), card(1, 1), card(1, 2), card(2, 0)));
        bet(0, 100);
        betSeen();
        bet(1, 100);
        betSeen();
        streetSeen(c[0]);
        TestClient late = join("cuong");
        try {
            DataInputStream in = late.next(62).in;
            assertEquals(0, in.readByte());
            assertEquals(table, in.readByte());
            assertEquals("two open cards each", 2, in.readByte());
            assertEquals(card(7, 3), in.readByte());
            assertEquals(card(0, 1), in.readByte());
            assertEquals(card(3, 0), in.readByte());
            assertEquals(card(1, 1), in.readByte());
            for (int i = 0; i < 6; i++) {
                assertEquals("not in this hand", -1, in.readByte());
            }
            assertEquals(STAKE - 100, in.readInt());
            assertEquals(STAKE - 100, in.readInt());
            assertEquals(0, in.readInt());
            in.skipBytes(8);
            assertEquals(100, in.readInt());
            assertEquals(100, in.readInt());
            assertEquals(0, in.readInt());
        } finally {
            late.close();
        }
    }

    @Test
    public void theOwnerSetsTheSeatCountBetweenHands() throws Exception {
        sit("an", "binh", "cuong");
        c[1].send(56, new Bytes().b(0).b(table).b(3).done());
        assertNull("only the owner", c[1].poll(104, 300));
        c[0].send(56, new Bytes().b(0).b(table).b(2).done());
        assertEquals("Bàn đang có 3 người, không thể đặt 2 người.", c[0].next(104).in.readUTF());
        c[0].send(56, new Bytes().b(0).b(table).b(3).done());
        assertEquals("Bàn chơi đã đặt tối đa 3 người.", c[0].next(104).in.readUTF());
        TestClient fourth = new TestClient(server.port());
        try {
            fourth.login("dung", "dung");
            fourth.send(102, new Bytes().b(2).done());
            fourth.next(105);
            fourth.send(8, new Bytes().b(0).b(table).utf("").done());
            assertEquals("Bàn đã đủ người.", fourth.next(104).in.readUTF());
            // everyone leaves: the table takes five again
            for (int i = 0; i < 3; i++) {
                c[i].send(14, new Bytes().b(0).b(table).done());
            }
            Thread.sleep(300);
            fourth.send(8, new Bytes().b(0).b(table).utf("").done());
            fourth.next(8);
        } finally {
            fourth.close();
        }
    }
}
