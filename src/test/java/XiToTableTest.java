import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Xì tố table (PokerTable, fed by TablePacketHandler and TableNetwork): the emulated game
 * ("demo", the owner) and TestClients at one table. Decks are stacked: card code = rank * 4 + suit,
 * rank 0 = '7' .. 7 = 'A', suit 0 ♠ .. 3 ♥; each seat gets five cards in turn, the hole card first.
 */
public class XiToTableTest {

    /**
     * Key codes that press sends and keyOf returns for the left and right soft keys; keyOf matches
     * them against a screen's leftCommand and rightCommand.
     */
    static final int LEFT = -6, RIGHT = -7;
    // the room's own stake; the owner's test sets STAKE_SET
    static final int STAKE = 1000, STAKE_SET = 10000;
    /**
     * Started once in startGame and shared by every test; its Account objects hold the server-side
     * gold, friends, table and password that the tests compare with what the client shows.
     */
    static StandInServer server;
    static Account demo, test;
    // a fresh table for every test, all in room 1 (stakes 500 .. 10000)
    static int nextTable = 0;
    /**
     * tableNo is set in sitDown and again in the chat test when demo moves to another table, so
     * atTable, body and leave always use the table demo is at.
     */
    int room = 1, tableNo;
    /**
     * The peer whose frames startHand, bet, street and assertFoldAndWinner use; a test must set it
     * with seatOther before calling any of them.
     */
    TestClient other;
    // every client of the test, closed after it
    List<TestClient> clients = new ArrayList<>();

    /**
     * Example: card(7, 3) = 31 is A♥, and card(1, 1) = 5 is 8♣.
     */
    static int card(int rank, int suit) {
        return rank * 4 + suit;
    }

    /** Seat 0 (demo): hole A♥, open K♠ Q♠ J♠ 10♠; seat 1: hole 7♣, open 8♣ 8♦ 9♣ 9♦. */
    static int[] demoWinsDeck() {
        // The ten listed codes go first, in order; the 22 codes left over follow in ascending
        // order, so d[10] = 0 (7♠).
        int[] d = new int[32];
        boolean[] used = new boolean[32];
        int k = 0;
        for (int c : new int[] { card(7, 3), card(6, 0), card(5, 0), card(4, 0), card(3, 0), card(0, 1), card(1, 1),
                card(1, 2), card(2, 1), card(2, 2) }) {
            // Stores c at d[k], advances k and marks the code so the fill loop below skips it;
            // each code 0..31 thus appears once.
            used[d[k++] = c] = true;
        }
        for (int c = 0; c < 32; c++) {
            if (!used[c]) {
                d[k++] = c;
            }
        }
        return d;
    }

    @BeforeClass
    public static void startGame() throws Exception {
        server = StandInServer.start(0);
        demo = server.account("demo");
        test = server.account("test");
        Lobby.start();
        // made here, so the test's polling and the reader thread cannot each make one
        PokerTable.getInstance();
        // Logging in comes last, after the accounts exist and the Lobby and the table singleton
        // are up.
        Lobby.logIn(server.port(), "demo", "demo");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void sitDown() throws Exception {
        // nextTable is static, so no test reuses a table, and demo, the first to sit there, is the
        // owner in seat 0, as the assertion below checks.
        tableNo = nextTable++;
        // turnSeconds is static and aTurnThatTimesOutFoldsOnce lowers it to 2, so it is restored
        // here before any hand is dealt.
        XiToRounds.turnSeconds = 20;
        // The 2 is the same game number askSeat sends in packet 102 and server.table takes; the
        // wait makes sure the client has switched to TablePacketHandler and the room list before
        // joining a room.
        NetworkClient.getInstance().requestRoomList(2);
        waitFor("the Xì tố handler", () -> AppState.getInstance().handler == TablePacketHandler.instance
                && Display2.currentScreen == RoomListScreen.getInstance());
        NetworkClient.getInstance().joinRoom(room);
        waitFor("the table list", () -> DeckManager.getInstance().roomId == room && DeckManager.getInstance().tables.size() > 0);
        NetworkClient.getInstance().joinTable(room, tableNo);
        // Waiting for players != null means seatId gives real ids from here on, not -2.
        waitFor("the table", () -> Display2.currentScreen == table() && table().roomId == room && table().tableId == tableNo
                && table().players != null);
        assertEquals(demo.id, seatId(0));
    }

    @After
    public void leave() throws Exception {
        // Closes every peer this test opened, including those never stored in other.
        for (TestClient c : clients) {
            c.close();
        }
        // A leftover dialog or menu would otherwise take the next test's key presses, since keyOf
        // reads the dialog before the screen.
        Display2.closeDialog();
        Display2.menu.visible = false;
        // Tests that end in the table list already have demo.table null and skip the leave.
        if (demo.table != null) {
            NetworkClient.getInstance().leaveTable(room, tableNo);
            NetworkClient.getInstance().joinRoom(room);
            waitFor("left the table", () -> demo.table == null);
        }
    }

    @Test
    public void ownerSetsStakeSeatsAndPasswordOtherReadiesOwnerStartsAndEachSeesItsCards() throws Exception {
        openMenuAndChoose("Cài đặt", "Đặt tiền cược");
        assertEquals(STAKE, tableStake());
        // Picks the first tier's STAKE_SET entry; the wait sees the client's tableStake change,
        // and the server's table bet is then checked too.
        choose(RoomListScreen.getInstance().tierNames[0] + ": " + STAKE_SET);
        waitFor("the new stake", () -> tableStake() == STAKE_SET);
        assertEquals(STAKE_SET, demo.table.bet);
        openMenuAndChoose("Cài đặt", "Đặt số người", "Solo 2 người");
        // Capping the table at two seats is what makes the third player below get refused.
        closeBox("Bàn chơi đã đặt tối đa 2 người.");
        openMenuAndChoose("Cài đặt", "Đặt mật khẩu");
        type("123");
        // LEFT confirms the typed password; the server's copy must then read "123".
        press(LEFT);
        waitFor("the password", () -> "123".equals(demo.table.password));
        closeBox("Đã đặt mật khẩu");

        // A wrong password gets error packet 104 with a message rather than seat packet 8; the
        // retry with the right password on the same connection is accepted.
        other = askSeat("test", "sai");
        assertEquals("Sai mật khẩu bàn.", other.next(104).in.readUTF());
        other.send(8, atTable().utf("123").done());
        other.next(8);
        waitFor("test seated", () -> seatId(1) == test.id);
        // The right password is not enough once two players sit at a two-seat table.
        TestClient third = askSeat("an", "123");
        assertEquals("Bàn đã đủ người.", third.next(104).in.readUTF());

        int demoGold = demo.gold;
        // test's deal frame (20), after room and table: a leading byte, the open cards K♠ and 8♣,
        // -1 for demo's hole card that test cannot see, two skipped bytes, test's own hole card
        // 7♣, the first bettor's id and STAKE_SET twice.
        DataInputStream in = body(startHand());
        assertEquals(20, in.readByte());
        assertEquals(card(6, 0), in.readByte());
        assertEquals(card(1, 1), in.readByte());
        assertEquals(-1, in.readByte());
        in.skipBytes(2);
        assertEquals("test's own hole card", card(0, 1), in.readByte());
        // demo's K♠ outranks test's 8♣, so demo opens the betting.
        assertEquals("the best open card bets first", demo.id, in.readInt());
        assertEquals(STAKE_SET, in.readInt());
        assertEquals(STAKE_SET, in.readInt());
        // The stake leaves demo's gold as soon as the hand starts.
        assertEquals(demoGold - STAKE_SET, demo.gold);

        // cardValues is indexed by seat, then card, with -1 for a card this client cannot see;
        // cardShown is indexed by drawn slot, and the local player is drawn in slot 2, as the last
        // test's seatOrder shows.
        int[][] cards = cardValues();
        assertEquals("demo's hole card", card(7, 3), cards[0][0]);
        assertEquals("demo's open card", card(6, 0), cards[0][1]);
        assertEquals("test's hole card is hidden", -1, cards[1][0]);
        assertEquals("test's open card", card(1, 1), cards[1][1]);
        assertTrue(cardShown()[2][0] && cardShown()[2][1]);
        assertEquals(demoGold - STAKE_SET, shownGold());
        waitForKeys("Tố", "Ko tố");
    }

    @Test
    public void raiseWithAChosenAmountCallAndFoldAfterConfirmingAsTheTurnPasses() throws Exception {
        other = seatOther("test");
        int demoGold = demo.gold, testGold = test.gold;
        startHand();
        // Tố 200: the "other amount" dialog
        pressCommand("Tố");
        type("200");
        pressCommand("OK");
        Bet b = bet();
        assertEquals(demo.id, b.playerId);
        assertEquals(200, b.total);
        assertEquals(STAKE - 200, b.seat0Stack);
        assertEquals(test.id, b.next);
        waitForTurn(test.id);
        // test raises to 500; demo calls (Theo) and raises no more (Ko thêm)
        sendBet(other, 500);
        assertEquals(500, bet().total);
        waitForKeys("Theo", "Up Bỏ");
        pressCommand("Theo");
        // After the call, a second choice follows; Ko thêm ends demo's part in this street.
        waitForKeys("Tố thêm", "Ko thêm");
        pressCommand("Ko thêm");
        b = bet();
        assertEquals(demo.id, b.playerId);
        assertEquals("a call sends the raised total", 500, b.total);
        // next = -1 means no one else bets this street; the street frame (59) then names who opens
        // the next one.
        assertEquals(-1, b.next);
        assertEquals("test's pair of eights shows best", test.id, street());
        waitForTurn(test.id);
        // Each side put in 500, so the pot is 1000.
        assertEquals("the pot", 1000, GameState.pot);
        // test bets 100, demo folds: first "Không" keeps the hand, then "Có"
        sendBet(other, 100);
        bet();
        // The first pass answers Không, which must leave demo in the hand with the same keys
        // offered again; only the second pass, answering Có, sends the fold.
        for (String answer : new String[] { "Không", "Có" }) {
            waitForKeys("Theo", "Up Bỏ");
            pressCommand("Up Bỏ");
            waitForDialog("Bạn chắc muốn úp bỏ không?");
            pressCommand(answer);
        }
        assertFoldAndWinner(other.next(49), test.id);
        // demo loses the 500 it put in and test gains it; test's uncalled 100 changes neither
        // balance.
        assertEquals(demoGold - 500, demo.gold);
        assertEquals(testGold + 500, test.gold);
        waitForResult();
        assertEquals(demo.gold, shownGold());
    }

    @Test
    public void aTurnThatTimesOutFoldsOnce() throws Exception {
        other = seatOther("test");
        // With two-second turns, demo's timer runs out while the test waits.
        XiToRounds.turnSeconds = 2;
        // the stand-in counts the folds demo sends
        Table t = server.table(2, room, tableNo);
        GameRules rules = t.rules;
        int[] folds = new int[1];
        // The proxy forwards every GameRules call to the rules it replaced and counts only handle
        // calls whose second argument is demo's account and third is 49, the fold packet.
        // Unwrapping InvocationTargetException rethrows the rules' own exception as it was.
        t.rules = (GameRules) Proxy.newProxyInstance(GameRules.class.getClassLoader(), new Class<?>[] { GameRules.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("handle") && args[1] == demo && (Integer) args[2] == 49) {
                        folds[0]++;
                    }
                    try {
                        return method.invoke(rules, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        startHand();
        waitForKeys("Tố", "Ko tố");
        // This thread holds the server's monitor while the client marks seat 0 folded on its own
        // side and for 500 ms more; the count below then shows how many folds reached the rules.
        synchronized (server) {
            // the server is slow to answer: demo's time-out fold waits for it
            waitFor("demo's time-out", () -> ((boolean[]) field("foldedSeats"))[0]);
            Thread.sleep(500);
        }
        // Waits up to 15 seconds for the time-out fold to reach test.
        TestClient.Frame fold = other.poll(49, 15000);
        assertNotNull("demo's time-out fold", fold);
        assertFoldAndWinner(fold, test.id);
        waitForResult();
        synchronized (server) {
            assertEquals("one fold sent", 1, folds[0]);
        }
        // No second fold arrives within half a second and no second end frame (60) is queued, so
        // the time-out ended the hand once.
        assertNull(other.poll(49, 500));
        assertNull(other.poll(60, 0));
        // demo's row has amount 0; test's row marks the winner with kind 1.
        assertEquals("demo's row and the winner's", 2, Display2.resultScreen.count);
        assertEquals(0, resultItem(0).amount);
        assertEquals(test.id, resultItem(1).playerId);
        assertEquals(1, resultItem(1).kind);
        assertEquals("no showdown: test's card stays down", -1, cardValues()[1][0]);
    }

    @Test
    public void streetsAreDealtToTheLastAndTheBestHandTakesThePot() throws Exception {
        other = seatOther("test");
        // demoScore is read before the hand, for the expected percent and score below.
        int demoGold = demo.gold, testGold = test.gold, demoScore = player(0).getScore();
        startHand();
        // street 2: both check
        pressCommand("Ko tố");
        // A check is a bet with total 0.
        assertEquals(0, bet().total);
        sendBet(other, 0);
        bet();
        // streets 3 to 5: test's pairs show best, so test checks first
        for (int street = 3; street <= 5; street++) {
            assertEquals(test.id, street());
            sendBet(other, 0);
            bet();
            waitForBetting();
            if (street < 5) {
                pressCommand("Ko tố");
                assertEquals(0, bet().total);
            }
        }
        // on street 5 demo bets more than it holds: the dialog puts in the whole stack
        pressCommand("Tố");
        // 99999 is more than demo's table stack, so the sent total is capped at STAKE and
        // seat0Stack falls to 0.
        type("99999");
        pressCommand("OK");
        Bet b = bet();
        assertEquals(STAKE, b.total);
        assertEquals(0, b.seat0Stack);
        sendBet(other, STAKE);
        bet();
        // End frame (60): both hole cards, three skipped bytes, the winner's id, the pot 2 * STAKE
        // = 2000, and a 0.
        DataInputStream in = body(other.next(60));
        assertEquals("demo's hole card shown", card(7, 3), in.readByte());
        assertEquals("test's hole card shown", card(0, 1), in.readByte());
        in.skipBytes(3);
        assertEquals("A K Q J 10 beats two pair", demo.id, in.readInt());
        assertEquals(2 * STAKE, in.readInt());
        assertEquals(0, in.readInt());
        assertEquals(demoGold + STAKE, demo.gold);
        assertEquals(testGold - STAKE, test.gold);

        waitForResult();
        int[][] cards = cardValues();
        assertArrayEquals(new boolean[] { true, true, true, true, true }, cardShown()[2]);
        assertEquals("test's hole card turned up", card(0, 1), cards[1][0]);
        assertEquals(card(2, 2), cards[1][4]);
        assertEquals(2, Display2.resultScreen.count);
        ItemData win = resultItem(0), lose = resultItem(1);
        assertEquals(demo.id, win.playerId);
        assertEquals(1, win.kind);
        assertEquals(STAKE, win.amount);
        assertEquals(XiToRounds.WIN_SCORE, win.score);
        // A fresh Player2 holding the pre-hand score gives the level cap the percent was figured
        // on, without reading player(0), whose score has already changed.
        Player2 before = new Player2();
        before.setScore(demoScore);
        assertEquals(XiToRounds.WIN_SCORE * 100 / before.stats.levelCap, win.percent);
        assertEquals(test.id, lose.playerId);
        assertEquals(-1, lose.kind);
        assertEquals(-STAKE, lose.amount);
        assertEquals(XiToRounds.PLAY_SCORE, lose.score);
        assertEquals(demo.gold, shownGold());
        assertEquals(demoScore + XiToRounds.WIN_SCORE, player(0).getScore());
        // OK closes the dialog, "Tiếp tục" goes back to the wait before the next hand
        pressCommand("OK");
        pressCommand("Tiếp tục");
        // Back in the wait between hands, the owner's Bắt đầu key shows on the right again.
        waitFor("the wait for the next hand", () -> keyOf("Bắt đầu") == RIGHT);
    }

    @Test
    public void chatKickAddFriendAndLeaveWithConfirmation() throws Exception {
        other = seatOther("oanh");
        Account oanh = server.account("oanh");
        // chat both ways, through the message board's "Viết"
        openMenuAndChoose("Tin nhắn");
        // Viết opens the input dialog; OK sends chat packet 9, which oanh receives with demo's id
        // and the text.
        pressCommand("Viết");
        type("Chao ban");
        pressCommand("OK");
        DataInputStream in = body(other.next(9));
        assertEquals(demo.id, in.readInt());
        assertEquals("Chao ban", in.readUTF());
        pressCommand("Đóng");
        // oanh's chat comes back to demo as a bubble in Display2.effects, which bubbleX finds by
        // its text.
        other.send(9, atTable().utf("Xin chao").done());
        waitFor("the chat bubble", () -> bubbleX("Xin chao") >= 0);
        assertEquals("beside oanh, on the right of demo's screen", Display2.screenWidth - 60, bubbleX("Xin chao"));
        assertFalse(demo.friends.contains(oanh));
        openMenuAndChoose("Kết bạn với", "oanh");
        closeBox("Đã thêm oanh vào danh sách bạn bè.");
        assertTrue(demo.friends.contains(oanh));
        // The kick sends packet 11 with oanh's id to oanh, and the server clears oanh's table.
        openMenuAndChoose("Kick..", "oanh");
        assertEquals(oanh.id, body(other.next(11)).readInt());
        waitFor("the seat emptied", () -> seatId(1) == -1);
        assertNull(oanh.table);
        other.close();
        // leave during a hand: "Không" stays, "Có" leaves for the table list and loses the stake
        other = seatOther("oanh");
        int demoGold = demo.gold, oanhGold = oanh.gold;
        startHand();
        // Không must keep demo seated on the table screen; the asserts check this before the
        // second pass answers Có.
        for (String answer : new String[] { "Không", "Có" }) {
            assertSame(table(), Display2.currentScreen);
            assertNotNull(demo.table);
            openMenuAndChoose("Rời bàn");
            waitForDialog("Nếu thoát bạn sẽ mất tiền tẩy.");
            pressCommand(answer);
        }
        assertFoldAndWinner(other.next(49), oanh.id);
        in = other.next(14).in;
        assertEquals(demo.id, in.readInt());
        assertEquals(oanh.id, in.readInt());
        waitFor("the table list", () -> Display2.currentScreen == RoomListData.getInstance() && Display2.currentDialog == null);
        assertNull(demo.table);
        // Leaving mid-hand folds demo, so its STAKE goes to oanh.
        assertEquals(demoGold - STAKE, demo.gold);
        assertEquals(oanhGold + STAKE, oanh.gold);
        // at the next table demo waits for a hand again: its owner's settings are back
        tableNo = nextTable++;
        NetworkClient.getInstance().joinTable(room, tableNo);
        waitFor("the next table", () -> Display2.currentScreen == table() && table().tableId == tableNo);
        openMenuAndChoose("Cài đặt", "Đặt tiền cược");
    }

    @Test
    public void aPlayerWhoSitsDownDuringAHandSeesItSoFarAndItsEnd() throws Exception {
        // demo leaves its table, where an and binh then play
        openMenuAndChoose("Rời bàn");
        waitFor("the table list", () -> Display2.currentScreen == RoomListData.getInstance() && demo.table == null);
        TestClient an = askSeat("an", "");
        an.next(8);
        TestClient binh = askSeat("binh", "");
        binh.next(8);
        // Packet 16 with true readies binh; the owner an then starts with packet 20 on the stacked
        // deck, so an gets the A♥ high hand and binh the eights and nines.
        binh.send(16, atTable().bool(true).done());
        binh.next(16);
        XiToRounds.stackedDeck = demoWinsDeck();
        an.send(20, atTable().done());
        an.next(20);
        binh.next(20);
        // an (seat 0, K♠ showing) bets 300
        sendBet(an, 300);
        // binh's bet event shows an's 300 was relayed before demo joins.
        binh.next(21);

        NetworkClient.getInstance().joinTable(room, tableNo);
        waitFor("the hand so far", () -> Display2.currentScreen == table() && table().tableId == tableNo
                && seatId(2) == demo.id && (Boolean) field("simulated"));
        int[][] cards = cardValues();
        assertEquals(card(6, 0), cards[0][1]);
        assertEquals(card(1, 1), cards[1][1]);
        // an's hole card stays hidden from demo, and demo in seat 2 has no card dealt.
        assertEquals(-1, cards[0][0]);
        assertEquals(-1, cards[2][1]);
        assertEquals("the pot", 300, GameState.pot);
        pressCommand("Menu");
        waitFor("no ready key while the hand runs", () -> Display2.menu.visible);
        Display2.menu.visible = false;
        // Calling toggleReady directly while a hand runs brings up a refusal box.
        PokerTable.toggleReady(table());
        closeBox("Bạn không thể sẵn sàng. do bàn đang chơi.");

        // binh calls, then the two check to the end; binh's pairs show best from the third card on
        an.clear();
        sendBet(binh, 300);
        new Bet(an);
        an.next(59);
        // dealing false means the third card has finished moving.
        waitFor("the third card", () -> cardValues()[0][2] == card(5, 0) && cardShown()[0][2]
                && !(Boolean) field("dealing"));
        assertEquals("the pot", 600, GameState.pot);
        // On each street binh checks first, then an; each street but the last begins with a street
        // frame (59) to an, and the last is followed by the end frame (60).
        for (int street = 3; street <= 5; street++) {
            sendBet(binh, 0);
            assertEquals(server.account("binh").id, new Bet(an).playerId);
            sendBet(an, 0);
            assertEquals(server.account("an").id, new Bet(an).playerId);
            if (street < 5) {
                an.next(59);
            }
        }
        an.next(60);
        // streets that came while a card was still moving wait for "Tiếp tục"
        long end = System.currentTimeMillis() + 20000;
        while (Display2.currentDialog != Display2.resultScreen && System.currentTimeMillis() < end) {
            if (keyOf("Tiếp tục") == RIGHT) {
                press(RIGHT);
            }
            Thread.sleep(100);
        }
        waitForResult();
        assertEquals("an and binh, their hole cards shown", 2, Display2.resultScreen.count);
        ItemData win = resultItem(0);
        assertEquals(server.account("an").id, win.playerId);
        assertEquals(1, win.kind);
        // an wins binh's 300.
        assertEquals(300, win.amount);
        assertEquals(card(0, 1), cardValues()[1][0]);
    }

    @Test
    public void aPlayerWhoSitsDownAfterThreeOthersSeesTheirOpenCards() throws Exception {
        // demo leaves its table, where minh, nam and oanh then play
        openMenuAndChoose("Rời bàn");
        waitFor("the table list", () -> Display2.currentScreen == RoomListData.getInstance() && demo.table == null);
        TestClient minh = askSeat("minh", "");
        minh.next(8);
        for (String name : new String[] { "nam", "oanh" }) {
            TestClient c = askSeat(name, "");
            c.next(8);
            c.send(16, atTable().bool(true).done());
            c.next(16);
        }
        minh.send(20, atTable().done());
        minh.next(20);
        // demo takes seat 3, drawn in slot 2: nam's seat 1 is slot 0 and oanh's seat 2 slot 1
        NetworkClient.getInstance().joinTable(room, tableNo);
        waitFor("the hand so far", () -> Display2.currentScreen == table() && table().tableId == tableNo
                && seatId(3) == demo.id && (Boolean) field("simulated"));
        // seatOrder maps each drawn slot to a seat: seats 1 to 4 in slots 0 to 3 and seat 0 in
        // slot 4, so demo's seat 3 lands in slot 2.
        assertArrayEquals(new int[] { 1, 2, 3, 4, 0 }, (int[]) field("seatOrder"));
        // nam is index 1 in cardValues, by seat, and index 0 in cardShown, by slot.
        assertTrue("nam's open card", cardValues()[1][1] != -1 && cardShown()[0][1]);
        assertTrue("oanh's open card", cardValues()[2][1] != -1 && cardShown()[1][1]);
    }

    static PokerTable table() {
        return PokerTable.getInstance();
    }

    static Player2 player(int seat) {
        return (Player2) table().players.elementAt(seat);
    }

    static int seatId(int seat) {
        // -2 means the player list is missing or shorter than seat; it differs from the -1 seen
        // once a kicked player's seat is emptied.
        return table().players == null || table().players.size() <= seat ? -2 : player(seat).id;
    }

    static Object field(String name) {
        // Reads a PokerTable field by its name, so renaming that field breaks these helpers only
        // when a test runs.
        return Lobby.field(table(), name);
    }

    static int tableStake() {
        return (Integer) field("tableStake");
    }

    static int[][] cardValues() {
        return (int[][]) field("cardValues");
    }

    static boolean[][] cardShown() {
        return (boolean[][]) field("cardShown");
    }

    /** The x of the chat bubble with this text, -1 when none is up. */
    static int bubbleX(String text) {
        for (Object bubble : Display2.effects.toArray()) {
            if (text.equals(Lobby.field(bubble, "text"))) {
                return (Integer) Lobby.field(bubble, "x");
            }
        }
        return -1;
    }

    static void waitFor(String what, Emulator.Condition condition) throws Exception {
        // Retries Emulator.waitFor up to four times; only when all four fail does it throw, naming
        // the screen, dialog, shown text and table.
        for (int i = 0; i < 4; i++) {
            if (Emulator.waitFor(condition)) {
                return;
            }
        }
        throw new AssertionError("waited in vain for " + what + " (screen " + Display2.currentScreen + ", dialog "
                + Display2.currentDialog + " " + Lobby.shownText() + ", table " + table().roomId + "/" + table().tableId + ")");
    }

    static int shownGold() {
        // The gold the client shows for its own player, read from the balance at
        // NetworkClient.goldIndex.
        return GameMidlet.localPlayer.balances[NetworkClient.goldIndex];
    }

    static ItemData resultItem(int i) {
        return (ItemData) Display2.resultScreen.results.elementAt(i);
    }

    static void waitForResult() throws Exception {
        waitFor("the result dialog", () -> Display2.currentDialog == Display2.resultScreen);
    }

    static void waitForBetting() throws Exception {
        waitFor("the deal", () -> (Boolean) field("betPhase"));
    }

    static void waitForTurn(int id) throws Exception {
        waitFor("the turn of " + id, () -> (Integer) field("activeSeatId") == id);
    }

    static void waitForDialog(String text) throws Exception {
        waitFor(text, () -> Lobby.shownText().indexOf(text) >= 0);
    }

    /** Waits for the message box with this text and closes it with OK. */
    static void closeBox(String text) throws Exception {
        waitForDialog(text);
        pressCommand("OK");
        waitFor("the box to close", () -> Display2.currentDialog == null);
    }

    /** Emulator.press, then a pause so the frame loop sees the release. */
    static void press(int keyCode) throws Exception {
        Emulator.press(keyCode);
        Thread.sleep(30);
    }

    static int fireKey() {
        return GameMidlet.canvas.getKeyCode(Canvas.FIRE);
    }

    /** Opens the table's menu and picks these items, one per (sub)menu. */
    static void openMenuAndChoose(String... labels) throws Exception {
        press(LEFT);
        for (String label : labels) {
            choose(label);
        }
    }

    /** Picks the menu item with that label, once shown, by the arrow and centre keys. */
    static void choose(String label) throws Exception {
        // Waits until the menu is visible and holds the label, presses DOWN until the selection
        // reaches it, then picks it with FIRE.
        waitFor("a menu with " + label, () -> Display2.menu.visible && menuIndex(label) >= 0);
        int index = menuIndex(label);
        while (Display2.menu.selected != index) {
            press(GameMidlet.canvas.getKeyCode(Canvas.DOWN));
        }
        press(fireKey());
    }

    static int menuIndex(String label) {
        for (int i = 0; i < Display2.menu.items.size(); i++) {
            if (label.equals(((MenuItem) Display2.menu.items.elementAt(i)).label)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until the right and centre keys show these labels. */
    static void waitForKeys(String right, String center) throws Exception {
        waitFor("the keys " + right + ", " + center,
                () -> Display2.currentDialog == null && keyOf(right) == RIGHT && keyOf(center) == fireKey());
    }

    /** Presses the soft key of the dialog, or else the screen, that shows this label. */
    static void pressCommand(String label) throws Exception {
        waitFor("the key " + label, () -> keyOf(label) != 0);
        press(keyOf(label));
    }

    static int keyOf(String label) {
        // A dialog's keys come before the screen's; 0 means no soft key shows the label, which
        // pressCommand waits past.
        BaseScreen s = Display2.currentDialog != null ? Display2.currentDialog : Display2.currentScreen;
        return Lobby.is(s.leftCommand, label) ? LEFT : Lobby.is(s.rightCommand, label) ? RIGHT : Lobby.is(s.centerCommand, label) ? fireKey() : 0;
    }

    /** Types into the input dialog, once it is open, key by key. */
    static void type(String text) throws Exception {
        waitFor("the input dialog", () -> Display2.currentDialog == Display2.inputDialog);
        for (int i = 0; i < text.length(); i++) {
            // Each character is sent as its own key code.
            press(text.charAt(i));
        }
        assertEquals(text, Display2.inputDialog.input.getText());
    }

    Bytes atTable() {
        // Every table packet begins with the room and table bytes, which body checks on frames
        // coming back.
        return new Bytes().b(room).b(tableNo);
    }

    /** name logs in and asks to sit here; the reply (8 or 104) is left to the caller. */
    TestClient askSeat(String name, String password) throws Exception {
        TestClient c = new TestClient(server.port());
        clients.add(c);
        c.login(name, name);
        // Packet 102 with 2 and its reply 105 come before the seat request 8.
        c.send(102, new Bytes().b(2).done());
        c.next(105);
        c.send(8, atTable().utf(password).done());
        return c;
    }

    /** The other player sits down at this table. */
    TestClient seatOther(String name) throws Exception {
        int id = server.account(name).id;
        TestClient c = askSeat(name, "");
        c.next(8);
        waitFor(name + " seated", () -> seatId(1) == id);
        return c;
    }

    /** The other readies, demo starts a demoWinsDeck hand; returns the other's deal (20) once betting opens. */
    TestClient.Frame startHand() throws Exception {
        // Readies the other with packet 16 and waits until the client sees it; the stacked deck is
        // set just before Bắt đầu so this hand is dealt from demoWinsDeck.
        other.send(16, atTable().bool(true).done());
        waitFor("the other ready", () -> player(1).ready);
        XiToRounds.stackedDeck = demoWinsDeck();
        pressCommand("Bắt đầu");
        TestClient.Frame deal = other.next(20);
        waitForBetting();
        return deal;
    }

    /** The frame's body, after checking its room and table. */
    DataInputStream body(TestClient.Frame frame) throws Exception {
        assertEquals(room, frame.in.readByte());
        assertEquals(tableNo, frame.in.readByte());
        return frame.in;
    }

    /** A bet event (21) as a client got it. */
    final class Bet {
        int playerId, total, seat0Stack, next;

        Bet(TestClient c) throws Exception {
            DataInputStream in = body(c.next(21));
            playerId = in.readInt();
            total = in.readInt();
            seat0Stack = in.readInt();
            // Skips four ints between seat0Stack and next.
            in.skipBytes(4 * 4);
            next = in.readInt();
        }
    }

    Bet bet() throws Exception {
        return new Bet(other);
    }

    void sendBet(TestClient from, int total) throws Exception {
        from.send(21, atTable().i(total).done());
    }

    /** The next street (59) to the other: the id of who bets first. */
    int street() throws Exception {
        DataInputStream in = body(other.next(59));
        // Skips five bytes before the id of the first bettor.
        in.skipBytes(5);
        return in.readInt();
    }

    /** demo's fold (49), no one to bet next, and the end (60) won by winnerId. */
    void assertFoldAndWinner(TestClient.Frame fold, int winnerId) throws Exception {
        DataInputStream in = body(fold);
        assertEquals(demo.id, in.readInt());
        assertEquals(-1, in.readInt());
        in = body(other.next(60));
        in.skipBytes(5);
        assertEquals(winnerId, in.readInt());
    }
}
