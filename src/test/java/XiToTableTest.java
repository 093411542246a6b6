import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the Xì tố table (PokerTable, fed by TablePacketHandler and TableNetwork), two
 * players at one table: the game in the emulator ("demo", the owner, pressing its keys as a player
 * would) and a TestClient ("test") against the stand-in server. The deck is stacked for each hand,
 * so the cards, the turns and the winner are known (card code = rank * 4 + suit, rank 0 = '7' ..
 * 7 = 'A', suit 0 ♠ .. 3 ♥; each seat gets five cards in turn: the hole card, then the open ones).
 */
public class XiToTableTest {

    static final int LEFT = -6, RIGHT = -7;
    /** The room's own stake; the owner's test sets STAKE_SET. */
    static final int STAKE = 1000, STAKE_SET = 10000;
    static StandInServer server;
    static Account demo, test;
    /** A fresh table for every test, all in room 1 (sơ cấp, stakes 500 .. 10000). */
    static int nextTable = 0;
    int room = 1, tableNo;
    TestClient other;

    static int card(int rank, int suit) {
        return rank * 4 + suit;
    }

    /**
     * Seat 0 (demo) gets hole A♥ and opens K♠ Q♠ J♠ 10♠; seat 1 (test) hole 7♣ and opens 8♣ 8♦ 9♣
     * 9♦.
     */
    static int[] demoWinsDeck() {
        int[] d = new int[32];
        int[] seat0 = { card(7, 3), card(6, 0), card(5, 0), card(4, 0), card(3, 0) };
        int[] seat1 = { card(0, 1), card(1, 1), card(1, 2), card(2, 1), card(2, 2) };
        System.arraycopy(seat0, 0, d, 0, 5);
        System.arraycopy(seat1, 0, d, 5, 5);
        int k = 10;
        for (int c = 0; c < 32; c++) {
            boolean used = false;
            for (int i = 0; i < 10; i++) {
                used |= d[i] == c;
            }
            if (!used) {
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
        Emulator.start();
        // made here, so the test's polling and the reader thread cannot each make one
        PokerTable.getInstance();
        ServerListScreen list = (ServerListScreen) Display2.currentScreen;
        list.servers.setElementAt(new ServerInfo("localhost:" + server.port(), "Thử", 0), 0);
        Display2.account = "demo";
        list.password = "demo";
        press(LEFT);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameMidlet.localPlayer != null && GameMidlet.localPlayer.id == demo.id;
            }
        }));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void sitDown() throws Exception {
        tableNo = nextTable++;
        XiToRounds.turnSeconds = 20;
        Display2.closeDialog();
        Display2.menu.visible = false;
        NetworkClient.getInstance().requestRoomList(2);
        waitFor("the Xì tố handler", new Emulator.Condition() {
            public boolean holds() {
                return AppState.getInstance().handler == TablePacketHandler.instance
                        && Display2.currentScreen == RoomListScreen.getInstance();
            }
        });
        NetworkClient.getInstance().joinRoom(room);
        waitFor("the table list", new Emulator.Condition() {
            public boolean holds() {
                return DeckManager.getInstance().roomId == room && DeckManager.getInstance().tables.size() > 0;
            }
        });
        NetworkClient.getInstance().joinTable(room, tableNo);
        waitFor("the table", new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == table() && table().tableId == room && table().seatId == tableNo
                        && table().players != null;
            }
        });
        assertEquals(demo.id, seatId(0));
    }

    @After
    public void leave() throws Exception {
        if (other != null) {
            other.close();
        }
        Display2.closeDialog();
        Display2.menu.visible = false;
        if (demo.table != null) {
            NetworkClient.getInstance().leaveTable(room, tableNo);
            NetworkClient.getInstance().joinRoom(room);
            waitFor("left the table", new Emulator.Condition() {
                public boolean holds() {
                    return demo.table == null;
                }
            });
        }
    }

    // ---- the jobs ----

    @Test
    public void ownerSetsStakeSeatsAndPasswordOtherReadiesOwnerStartsAndEachSeesItsCards() throws Exception {
        // the stake, from the owner's settings menu
        press(LEFT);
        choose("Cài đặt");
        choose("Đặt tiền cược");
        assertEquals(STAKE, tableStake());
        choose(RoomListScreen.getInstance().tierNames[0] + ": " + STAKE_SET);
        waitFor("the new stake", new Emulator.Condition() {
            public boolean holds() {
                return tableStake() == STAKE_SET;
            }
        });
        assertEquals(STAKE_SET, demo.table.bet);
        // two seats
        press(LEFT);
        choose("Cài đặt");
        choose("Đặt số người");
        choose("Solo 2 người");
        waitForDialog("Bàn chơi đã đặt tối đa 2 người.");
        closeBox();
        // a password
        press(LEFT);
        choose("Cài đặt");
        choose("Đặt mật khẩu");
        waitFor("the password dialog", new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == Display2.inputDialog;
            }
        });
        type("123");
        press(LEFT);
        waitFor("the password", new Emulator.Condition() {
            public boolean holds() {
                return "123".equals(demo.table.password);
            }
        });
        waitForDialog("Đã đặt mật khẩu");
        closeBox();

        other = new TestClient(server.port());
        other.login("test", "test");
        other.send(102, new Bytes().b(2).done());
        other.next(105);
        other.send(103, new Bytes().b(room).done());
        other.next(106);
        other.send(8, new Bytes().b(room).b(tableNo).utf("sai").done());
        assertEquals("Sai mật khẩu bàn.", other.next(104).in.readUTF());
        other.send(8, new Bytes().b(room).b(tableNo).utf("123").done());
        other.next(8);
        waitFor("test seated", new Emulator.Condition() {
            public boolean holds() {
                return seatId(1) == test.id;
            }
        });
        TestClient third = new TestClient(server.port());
        third.login("an", "an");
        third.send(102, new Bytes().b(2).done());
        third.next(105);
        third.send(8, new Bytes().b(room).b(tableNo).utf("123").done());
        assertEquals("Bàn đã đủ người.", third.next(104).in.readUTF());
        third.close();

        // the other readies; the owner's start key blinks once everyone is ready
        other.send(16, new Bytes().b(room).b(tableNo).bool(true).done());
        waitFor("test ready", new Emulator.Condition() {
            public boolean holds() {
                return player(1).ready;
            }
        });
        XiToRounds.stackedDeck = demoWinsDeck();
        int demoGold = demo.gold;
        pressCommand("Bắt đầu");
        TestClient.Frame deal = other.next(20);
        DataInputStream in = deal.in;
        assertEquals(room, in.readByte());
        assertEquals(tableNo, in.readByte());
        assertEquals(20, in.readByte());
        byte[] open = new byte[5];
        in.readFully(open);
        assertEquals(card(6, 0), open[0]);
        assertEquals(card(1, 1), open[1]);
        assertEquals(-1, open[2]);
        assertEquals("test's own hole card", card(0, 1), in.readByte());
        assertEquals("the best open card bets first", demo.id, in.readInt());
        assertEquals(STAKE_SET, in.readInt());
        assertEquals(STAKE_SET, in.readInt());
        assertEquals(demoGold - STAKE_SET, demo.gold);

        waitForBetting();
        int[][] cards = cardValues();
        assertEquals("demo's hole card", card(7, 3), cards[0][0]);
        assertEquals("demo's open card", card(6, 0), cards[0][1]);
        assertEquals("test's hole card is hidden", -1, cards[1][0]);
        assertEquals("test's open card", card(1, 1), cards[1][1]);
        boolean[][] shown = cardShown();
        assertTrue(shown[2][0] && shown[2][1]);
        assertEquals(demoGold - STAKE_SET, GameMidlet.localPlayer.balances[NetworkClient.goldIndex]);
        waitForKeys("Tố", "Ko tố");
    }

    @Test
    public void raiseWithAChosenAmountCallAndFoldAfterConfirmingAsTheTurnPasses() throws Exception {
        other = seatOther("test");
        int demoGold = demo.gold, testGold = test.gold;
        startHand(demoWinsDeck());
        // Tố 200: the "other amount" dialog
        pressCommand("Tố");
        waitForInput();
        type("200");
        pressCommand("OK");
        Bet b = bet();
        assertEquals(demo.id, b.playerId);
        assertEquals(200, b.total);
        assertEquals(STAKE - 200, b.stacks[0]);
        assertEquals(test.id, b.next);
        waitForTurn(test.id);
        // test raises to 500; demo calls (Theo) and raises no more (Ko thêm)
        sendBet(500);
        b = bet();
        assertEquals(500, b.total);
        waitForKeys("Theo", "Up Bỏ");
        pressCommand("Theo");
        waitForKeys("Tố thêm", "Ko thêm");
        pressCommand("Ko thêm");
        b = bet();
        assertEquals(demo.id, b.playerId);
        assertEquals("a call sends the raised total", 500, b.total);
        assertEquals(-1, b.next);
        assertEquals("test's pair of eights shows best", test.id, street());
        waitForTurn(test.id);
        assertEquals("the pot", 1000, GameState.selected);
        // test bets 100, demo folds: first "Không" keeps the hand, then "Có"
        sendBet(100);
        bet();
        waitForKeys("Theo", "Up Bỏ");
        pressCommand("Up Bỏ");
        waitForDialog("Bạn chắc muốn úp bỏ không?");
        pressCommand("Không");
        waitForKeys("Theo", "Up Bỏ");
        pressCommand("Up Bỏ");
        waitForDialog("Bạn chắc muốn úp bỏ không?");
        pressCommand("Có");
        DataInputStream in = other.next(49).in;
        in.skipBytes(2);
        assertEquals(demo.id, in.readInt());
        assertEquals(-1, in.readInt());
        in = other.next(60).in;
        in.skipBytes(2 + 5);
        assertEquals(test.id, in.readInt());
        assertEquals(demoGold - 500, demo.gold);
        assertEquals(testGold + 500, test.gold);
        waitForResult();
        assertEquals(demo.gold, GameMidlet.localPlayer.balances[NetworkClient.goldIndex]);
    }

    @Test
    public void aTurnThatTimesOutFoldsOnce() throws Exception {
        other = seatOther("test");
        XiToRounds.turnSeconds = 2;
        startHand(demoWinsDeck());
        waitForKeys("Tố", "Ko tố");
        TestClient.Frame fold = other.poll(49, 15000);
        assertNotNull("demo's time-out fold", fold);
        DataInputStream in = fold.in;
        in.skipBytes(2);
        assertEquals(demo.id, in.readInt());
        assertEquals(-1, in.readInt());
        in = other.next(60).in;
        in.skipBytes(2 + 5);
        assertEquals(test.id, in.readInt());
        waitForResult();
        assertNull("the client's repeated folds are ignored", other.poll(49, 500));
        assertNull(other.poll(60, 0));
        ResultScreen result = Display2.resultScreen;
        assertEquals(1, result.count);
        assertEquals(0, ((ItemData) result.results.elementAt(0)).amount);
    }

    @Test
    public void streetsAreDealtToTheLastAndTheBestHandTakesThePot() throws Exception {
        other = seatOther("test");
        int demoGold = demo.gold, testGold = test.gold, demoScore = player(0).getScore();
        startHand(demoWinsDeck());
        // street 2: both check
        pressCommand("Ko tố");
        assertEquals(0, bet().total);
        sendBet(0);
        bet();
        // streets 3 and 4: test's pairs show best, so test checks first
        for (int street = 3; street <= 4; street++) {
            assertEquals(test.id, street());
            sendBet(0);
            bet();
            waitForBetting();
            pressCommand("Ko tố");
            assertEquals(0, bet().total);
        }
        // street 5: test checks, demo bets more than it holds: the dialog puts in the whole stack
        assertEquals(test.id, street());
        sendBet(0);
        bet();
        waitForBetting();
        pressCommand("Tố");
        waitForInput();
        type("99999");
        pressCommand("OK");
        Bet b = bet();
        assertEquals(STAKE, b.total);
        assertEquals(0, b.stacks[0]);
        sendBet(STAKE);
        bet();
        DataInputStream in = other.next(60).in;
        in.skipBytes(2);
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
        assertEquals(5, countShown(2));
        assertEquals("test's hole card turned up", card(0, 1), cards[1][0]);
        assertEquals(card(2, 2), cards[1][4]);
        ResultScreen result = Display2.resultScreen;
        assertEquals(2, result.count);
        ItemData win = (ItemData) result.results.elementAt(0);
        ItemData lose = (ItemData) result.results.elementAt(1);
        assertEquals(demo.id, win.index);
        assertEquals(1, win.kind);
        assertEquals(STAKE, win.amount);
        assertEquals(XiToRounds.WIN_SCORE, win.total);
        assertEquals(XiToRounds.WIN_SCORE * 100 / levelCap(demoScore), win.weight);
        assertEquals(test.id, lose.index);
        assertEquals(-1, lose.kind);
        assertEquals(-STAKE, lose.amount);
        assertEquals(XiToRounds.PLAY_SCORE, lose.total);
        assertEquals(demo.gold, GameMidlet.localPlayer.balances[NetworkClient.goldIndex]);
        assertEquals(demoScore + XiToRounds.WIN_SCORE, player(0).getScore());
        // OK closes the dialog, "Tiếp tục" goes back to the wait before the next hand
        pressCommand("OK");
        pressCommand("Tiếp tục");
        waitFor("the wait for the next hand", new Emulator.Condition() {
            public boolean holds() {
                return keyOf("Bắt đầu") == RIGHT;
            }
        });
    }

    @Test
    public void chatKickAddFriendAndLeaveWithConfirmation() throws Exception {
        other = seatOther("oanh");
        Account oanh = server.account("oanh");
        // chat both ways, through the message board's "Viết"
        press(LEFT);
        choose("Tin nhắn");
        pressCommand("Viết");
        waitForInput();
        type("Chao ban");
        pressCommand("OK");
        DataInputStream in = other.next(9).in;
        in.skipBytes(2);
        assertEquals(demo.id, in.readInt());
        assertEquals("Chao ban", in.readUTF());
        pressCommand("Đóng");
        other.send(9, new Bytes().b(room).b(tableNo).utf("Xin chao").done());
        waitFor("the chat bubble", new Emulator.Condition() {
            public boolean holds() {
                return bubble("Xin chao");
            }
        });
        assertEquals("beside oanh, on the right of demo's screen", Display2.screenWidth - 60, bubbleX("Xin chao"));
        // add friend
        assertFalse(demo.friends.contains(oanh));
        press(LEFT);
        choose("Kết bạn với");
        choose("oanh");
        waitForDialog("Đã thêm oanh vào danh sách bạn bè.");
        closeBox();
        assertTrue(demo.friends.contains(oanh));
        // kick
        press(LEFT);
        choose("Kick..");
        choose("oanh");
        in = other.next(11).in;
        in.skipBytes(2);
        assertEquals(oanh.id, in.readInt());
        waitFor("the seat emptied", new Emulator.Condition() {
            public boolean holds() {
                return seatId(1) == -1;
            }
        });
        assertNull(oanh.table);
        other.close();
        // leave during a hand: "Không" stays, "Có" leaves for the table list and loses the stake
        other = seatOther("oanh");
        int demoGold = demo.gold, oanhGold = oanh.gold;
        startHand(demoWinsDeck());
        press(LEFT);
        choose("Rời bàn");
        waitForDialog("Nếu thoát bạn sẽ mất tiền tẩy.");
        pressCommand("Không");
        assertSame(table(), Display2.currentScreen);
        assertNotNull(demo.table);
        press(LEFT);
        choose("Rời bàn");
        waitForDialog("Nếu thoát bạn sẽ mất tiền tẩy.");
        pressCommand("Có");
        in = other.next(49).in;
        in.skipBytes(2);
        assertEquals(demo.id, in.readInt());
        in = other.next(60).in;
        in.skipBytes(2 + 5);
        assertEquals(oanh.id, in.readInt());
        in = other.next(14).in;
        assertEquals(demo.id, in.readInt());
        assertEquals(oanh.id, in.readInt());
        waitFor("the table list", new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == RoomListData.getInstance() && Display2.currentDialog == null;
            }
        });
        assertNull(demo.table);
        assertEquals(demoGold - STAKE, demo.gold);
        assertEquals(oanhGold + STAKE, oanh.gold);
        // at the next table demo waits for a hand again: its owner's settings are back
        tableNo = nextTable++;
        NetworkClient.getInstance().joinTable(room, tableNo);
        waitFor("the next table", new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == table() && table().seatId == tableNo;
            }
        });
        press(LEFT);
        choose("Cài đặt");
        choose("Đặt tiền cược");
        Display2.menu.visible = false;
    }

    @Test
    public void aPlayerWhoSitsDownDuringAHandSeesItSoFarAndItsEnd() throws Exception {
        // demo leaves its own table for one where an and binh are playing
        press(LEFT);
        choose("Rời bàn");
        waitFor("the table list", new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == RoomListData.getInstance() && demo.table == null;
            }
        });
        int busy = nextTable++;
        TestClient an = new TestClient(server.port()), binh = new TestClient(server.port());
        try {
            TestClient[] players = { an, binh };
            String[] names = { "an", "binh" };
            for (int i = 0; i < 2; i++) {
                players[i].login(names[i], names[i]);
                players[i].send(102, new Bytes().b(2).done());
                players[i].next(105);
                players[i].send(8, new Bytes().b(room).b(busy).utf("").done());
                players[i].next(8);
            }
            binh.send(16, new Bytes().b(room).b(busy).bool(true).done());
            binh.next(16);
            XiToRounds.stackedDeck = demoWinsDeck();
            an.send(20, new Bytes().b(room).b(busy).done());
            an.next(20);
            binh.next(20);
            // an (seat 0, K♠ showing) bets 300
            an.send(21, new Bytes().b(room).b(busy).i(300).done());
            binh.next(21);

            tableNo = busy;
            NetworkClient.getInstance().joinTable(room, busy);
            waitFor("the hand so far", new Emulator.Condition() {
                public boolean holds() {
                    return Display2.currentScreen == table() && table().seatId == busy && seatId(2) == demo.id
                            && ((Boolean) field("simulated")).booleanValue();
                }
            });
            int[][] cards = cardValues();
            assertEquals(card(6, 0), cards[0][1]);
            assertEquals(card(1, 1), cards[1][1]);
            assertEquals(-1, cards[0][0]);
            assertEquals(-1, cards[2][1]);
            assertEquals("the pot", 300, GameState.selected);
            pressCommand("Menu");
            waitFor("no ready key while the hand runs", new Emulator.Condition() {
                public boolean holds() {
                    return Display2.menu.visible;
                }
            });
            Display2.menu.visible = false;
            PokerTable.toggleReady(table());
            waitForDialog("Bạn không thể sẵn sàng. do bàn đang chơi.");
            closeBox();

            // binh calls, then the two check to the end; binh's pairs show best from the third card on
            an.clear();
            binh.send(21, new Bytes().b(room).b(busy).i(300).done());
            new Bet(an, room, busy);
            an.next(59);
            waitFor("the third card", new Emulator.Condition() {
                public boolean holds() {
                    return cardValues()[0][2] == card(5, 0) && cardShown()[0][2]
                            && !((Boolean) field("dealing")).booleanValue();
                }
            });
            assertEquals("the pot", 600, GameState.selected);
            for (int street = 3; street <= 5; street++) {
                binh.send(21, new Bytes().b(room).b(busy).i(0).done());
                assertEquals(server.account("binh").id, new Bet(an, room, busy).playerId);
                an.send(21, new Bytes().b(room).b(busy).i(0).done());
                assertEquals(server.account("an").id, new Bet(an, room, busy).playerId);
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
            ResultScreen result = Display2.resultScreen;
            assertEquals("an and binh, their hole cards shown", 2, result.count);
            assertEquals(server.account("an").id, ((ItemData) result.results.elementAt(0)).index);
            assertEquals(1, ((ItemData) result.results.elementAt(0)).kind);
            assertEquals(300, ((ItemData) result.results.elementAt(0)).amount);
            assertEquals(card(0, 1), cardValues()[1][0]);
        } finally {
            an.close();
            binh.close();
        }
    }

    // ---- helpers ----

    static PokerTable table() {
        return PokerTable.getInstance();
    }

    static Player2 player(int seat) {
        return (Player2) table().players.elementAt(seat);
    }

    static int seatId(int seat) {
        return table().players == null || table().players.size() <= seat ? -2 : player(seat).id;
    }

    static Object field(String name) {
        try {
            Field f = PokerTable.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(table());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int tableStake() {
        return ((Integer) field("tableStake")).intValue();
    }

    static int[][] cardValues() {
        return (int[][]) field("cardValues");
    }

    static boolean[][] cardShown() {
        return (boolean[][]) field("cardShown");
    }

    static int levelCap(int score) {
        Player2 p = new Player2();
        p.setScore(score);
        return p.stats.levelCap;
    }

    static int countShown(int screenSeat) {
        int n = 0;
        for (int i = 0; i < 5; i++) {
            n += cardShown()[screenSeat][i] ? 1 : 0;
        }
        return n;
    }

    static int bubbleX(String text) {
        for (int i = 0; i < Display2.effects.size(); i++) {
            try {
                Field t = Popup2.class.getDeclaredField("text");
                Field x = Popup2.class.getDeclaredField("x");
                t.setAccessible(true);
                x.setAccessible(true);
                if (text.equals(t.get(Display2.effects.elementAt(i)))) {
                    return x.getInt(Display2.effects.elementAt(i));
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return -1;
    }

    static boolean bubble(String text) {
        for (int i = 0; i < Display2.effects.size(); i++) {
            try {
                Field f = Popup2.class.getDeclaredField("text");
                f.setAccessible(true);
                if (text.equals(f.get(Display2.effects.elementAt(i)))) {
                    return true;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    static void waitForResult() throws InterruptedException {
        waitFor("the result dialog", new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == Display2.resultScreen;
            }
        });
    }

    static boolean betPhase() {
        return ((Boolean) field("betPhase")).booleanValue();
    }

    static void waitFor(String what, Emulator.Condition condition) throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            if (Emulator.waitFor(condition)) {
                return;
            }
        }
        throw new AssertionError("waited in vain for " + what + " (screen " + Display2.currentScreen + ", dialog "
                + Display2.currentDialog + (Display2.currentDialog == Display2.messageBox ? " " + dialogText() : "")
                + ", table " + table().tableId + "/" + table().seatId + ")");
    }

    static void waitForBetting() throws InterruptedException {
        waitFor("the deal", new Emulator.Condition() {
            public boolean holds() {
                return betPhase();
            }
        });
    }

    static void waitForDialog(final String text) throws InterruptedException {
        waitFor(text, new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == Display2.messageBox && dialogText().indexOf(text) >= 0;
            }
        });
    }

    /** Presses the box's OK and waits until it is gone. */
    static void closeBox() throws InterruptedException {
        pressCommand("OK");
        waitFor("the box to close", new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == null;
            }
        });
    }

    /** The lines of the message box, joined again. */
    static String dialogText() {
        try {
            Field f = MessageBox.class.getDeclaredField("lines");
            f.setAccessible(true);
            String[] lines = (String[]) f.get(Display2.messageBox);
            StringBuffer b = new StringBuffer();
            for (int i = 0; lines != null && i < lines.length; i++) {
                b.append(i > 0 ? " " : "").append(lines[i].trim());
            }
            return b.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Presses a key and lets it go only after the frame loop has run on it, so a busy machine
     * loses no key press.
     */
    static void press(int keyCode) throws InterruptedException {
        int frame = Display2.frameCounter;
        GameMidlet.gameData.keyPressed(keyCode);
        long end = System.currentTimeMillis() + 5000;
        while (Display2.frameCounter < frame + 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        GameMidlet.gameData.keyReleased(keyCode);
        Thread.sleep(30);
    }

    /** Picks the item of the pop-up menu with that label, with the arrow keys and the centre key. */
    static void choose(final String label) throws InterruptedException {
        waitFor("a menu with " + label, new Emulator.Condition() {
            public boolean holds() {
                if (!Display2.menu.visible) {
                    return false;
                }
                for (int i = 0; i < Display2.menu.items.size(); i++) {
                    if (label.equals(((MenuItem) Display2.menu.items.elementAt(i)).label)) {
                        return true;
                    }
                }
                return false;
            }
        });
        int index = 0;
        while (!label.equals(((MenuItem) Display2.menu.items.elementAt(index)).label)) {
            index++;
        }
        while (Display2.menu.selected != index) {
            press(GameMidlet.gameData.getKeyCode(Canvas.DOWN));
        }
        press(GameMidlet.gameData.getKeyCode(Canvas.FIRE));
    }

    /** Waits until the right and centre keys show these labels. */
    static void waitForKeys(final String right, final String center) throws InterruptedException {
        waitFor("the keys " + right + ", " + center, new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == null && keyOf(right) == RIGHT
                        && keyOf(center) == GameMidlet.gameData.getKeyCode(Canvas.FIRE);
            }
        });
    }

    /** Presses the soft key (left, centre or right) that shows this label. */
    static void pressCommand(final String label) throws InterruptedException {
        waitFor("the key " + label, new Emulator.Condition() {
            public boolean holds() {
                return keyOf(label) != 0;
            }
        });
        press(keyOf(label));
    }

    static int keyOf(String label) {
        BaseScreen s = Display2.currentDialog != null ? Display2.currentDialog : Display2.currentScreen;
        if (s.leftCommand != null && label.equals(s.leftCommand.label)) {
            return LEFT;
        }
        if (s.rightCommand != null && label.equals(s.rightCommand.label)) {
            return RIGHT;
        }
        if (s.centerCommand != null && label.equals(s.centerCommand.label)) {
            return GameMidlet.gameData.getKeyCode(Canvas.FIRE);
        }
        return 0;
    }

    /** Types into the open input dialog, key by key. */
    static void type(String text) throws InterruptedException {
        for (int i = 0; i < text.length(); i++) {
            press(text.charAt(i));
        }
        assertEquals(text, Display2.inputDialog.layout.getText());
    }

    static void waitForInput() throws InterruptedException {
        waitFor("the input dialog", new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == Display2.inputDialog;
            }
        });
    }

    /** The other player sits down at this table. */
    TestClient seatOther(String name) throws Exception {
        final Account a = server.account(name);
        TestClient c = new TestClient(server.port());
        c.login(name, name);
        c.send(102, new Bytes().b(2).done());
        c.next(105);
        c.send(8, new Bytes().b(room).b(tableNo).utf("").done());
        c.next(8);
        waitFor(name + " seated", new Emulator.Condition() {
            public boolean holds() {
                return seatId(1) == a.id;
            }
        });
        return c;
    }

    /** The other readies and the owner starts a hand with this deck; returns once betting is open. */
    void startHand(int[] deck) throws Exception {
        other.send(16, new Bytes().b(room).b(tableNo).bool(true).done());
        waitFor("the other ready", new Emulator.Condition() {
            public boolean holds() {
                return player(1).ready;
            }
        });
        XiToRounds.stackedDeck = deck;
        pressCommand("Bắt đầu");
        other.next(20);
        waitForBetting();
    }

    /** A bet event (21) as the other client got it. */
    static final class Bet {
        int playerId, total, next;
        int[] stacks = new int[5];

        Bet(TestClient c, int room, int table) throws Exception {
            DataInputStream in = c.next(21).in;
            assertEquals(room, in.readByte());
            assertEquals(table, in.readByte());
            playerId = in.readInt();
            total = in.readInt();
            for (int i = 0; i < 5; i++) {
                stacks[i] = in.readInt();
            }
            next = in.readInt();
        }
    }

    Bet bet() throws Exception {
        return new Bet(other, room, tableNo);
    }

    void sendBet(int total) throws IOException {
        other.send(21, new Bytes().b(room).b(tableNo).i(total).done());
    }

    /** The next street (59) as the other client got it: returns the next player's id. */
    int street() throws Exception {
        DataInputStream in = other.next(59).in;
        in.skipBytes(2 + 5);
        return in.readInt();
    }

    static int activeSeatId() {
        return ((Integer) field("activeSeatId")).intValue();
    }

    static void waitForTurn(final int id) throws InterruptedException {
        waitFor("the turn of " + id, new Emulator.Condition() {
            public boolean holds() {
                return activeSeatId() == id;
            }
        });
    }
}
