import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the Tiến lên table (TÚ LƠ KHƠ), two players at one table of the stand-in server: the
 * game in the emulator, logged in as demo, driven through its keys, and a TestClient socket
 * player. Each test sits both at a fresh table of room 0 (bet 5000). Where a test needs known
 * hands it sets the stand-in's next deck: seat 0 (who sat first) gets its first thirteen cards,
 * seat 1 the next thirteen. Card codes are rank * 4 + suit, 0 = 3♠.
 */
public class TienLenTableTest {

    static StandInServer server;
    static int nextTable;
    static int demoId;
    /** The socket player of the running test. */
    TestClient other;
    int otherId;
    int table;

    @BeforeClass
    public static void logIn() throws Exception {
        server = StandInServer.start(0);
        Emulator.start();
        demoId = server.account("demo").id;
        final ServerListScreen list = (ServerListScreen) Display2.currentScreen;
        ((ServerInfo) list.servers.elementAt(0)).address = "localhost:" + server.port();
        Display2.account = "demo";
        list.password = "demo";
        Emulator.Condition loggedIn = new Emulator.Condition() {
            public boolean holds() {
                return GameMidlet.localPlayer != null && GameMidlet.localPlayer.id == demoId;
            }
        };
        // "Chọn" logs in; pressed again if a busy machine let the first press pass unseen
        for (int i = 0; i < 3 && !loggedIn.holds(); i++) {
            waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return list.leftCommand != null && "Chọn".equals(list.leftCommand.label) && Display2.currentDialog == null;
                }
            });
            press(-6);
            waitFor(loggedIn, 8000);
        }
        assertTrue("logged in", loggedIn.holds());
        NetworkClient.getInstance().requestRoomList(0);
        assertTrue("TÚ LƠ KHƠ handler", waitFor(new Emulator.Condition() {
            public boolean holds() {
                return AppState.getInstance().handler == TienLenPacketHandler.instance;
            }
        }));
        NetworkClient.getInstance().joinRoom(0);
        // (the screens are made on first use by the reader thread: only look at them once they exist)
        assertTrue("table list", waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen instanceof RoomListData;
            }
        }));
        GameTable.getInstance();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void otherLeaves() {
        TienLenRounds.turnSeconds = 20;
        TienLenRounds.nextDeck = null;
        if (other != null) {
            other.close();
        }
        Display2.closeDialog();
        Display2.menu.visible = false;
    }

    // ---- the jobs ----

    @Test
    public void ownerSetsStakeSeatCountAndPasswordAndTheOtherSeesTheStake() throws Exception {
        sitDown("test", true);
        // stake: Menu > Cài đặt > Đặt tiền cược > the second fee of the tier
        tableKey("left", "Menu");
        choose("Cài đặt");
        choose("Đặt tiền cược");
        choose("Phòng sơ cấp: 20000");
        TestClient.Frame bet = other.next(19);
        assertEquals(0, bet.in.readByte());
        assertEquals(table, bet.in.readByte());
        assertEquals(20000, bet.in.readInt());
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return ((Integer) get(GameTable.getInstance(), "bet")).intValue() == 20000;
            }
        }));
        assertEquals(20000, serverTable().bet);

        // password: Menu > Cài đặt > Đặt mật khẩu, typed and OK
        press(-6);
        choose("Cài đặt");
        choose("Đặt mật khẩu");
        assertSame(Display2.inputDialog, Display2.currentDialog);
        Display2.inputDialog.layout.setText("1234");
        tableKey("left", "Menu");
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return "1234".equals(serverTable().password);
            }
        }));
        Display2.closeDialog();

        // seat count: Menu > Cài đặt > Đặt số người > Solo 2 người
        tableKey("left", "Menu");
        choose("Cài đặt");
        choose("Đặt số người");
        choose("Solo 2 người");
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == Display2.messageBox && messageText().indexOf("2 người") >= 0;
            }
        }));
        Display2.closeDialog();

        // a third player sees the lock, is refused without the password and finds the table full
        TestClient third = new TestClient(server.port());
        try {
            third.login("an", "an");
            third.send(102, new Bytes().b(0).done());
            third.next(105);
            third.send(103, new Bytes().b(0).done());
            TestClient.Frame list = third.next(106);
            list.in.readByte();
            boolean locked = false;
            while (list.in.available() > 0) {
                int id = list.in.readByte();
                list.in.readByte();
                list.in.readBoolean();
                int stake = list.in.readInt();
                boolean hasPassword = list.in.readBoolean();
                if (id == table) {
                    locked = hasPassword;
                    assertEquals(20000, stake);
                }
            }
            assertTrue(locked);
            third.send(8, new Bytes().b(0).b(table).utf("").done());
            assertEquals("Sai mật khẩu bàn.", third.next(104).in.readUTF());
            third.send(8, new Bytes().b(0).b(table).utf("1234").done());
            assertEquals("Bàn đã đủ người.", third.next(104).in.readUTF());
        } finally {
            third.close();
        }
    }

    @Test
    public void theOtherReadiesTheOwnerStartsBothGetThirteenSortedCards() throws Exception {
        sitDown("test", true);
        byte[] demoHand = codes(2, 7, 13, 17, 21, 24, 30, 33, 38, 40, 45, 49, 51);
        byte[] otherHand = codes(50, 0, 1, 4, 9, 14, 18, 22, 27, 31, 35, 39, 43);
        TienLenRounds.nextDeck = deck(demoHand, otherHand);
        ready();
        // the owner's right key is "Bắt đầu"
        tableKey("right", "Bắt đầu");
        TestClient.Frame deal = other.next(20);
        assertEquals(0, deal.in.readByte());
        assertEquals(table, deal.in.readByte());
        assertEquals(20, deal.in.readByte());
        byte[] cards = new byte[13];
        deal.in.readFully(cards);
        assertEquals(otherId, deal.in.readInt());
        byte[] sortedOther = otherHand.clone();
        java.util.Arrays.sort(sortedOther);
        assertArrayEquals(sortedOther, cards);
        // the emulator's hand: thirteen cards, sorted, and the turn with the 3♠ holder
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameTable.getInstance().currentPlayerId == otherId && hand().size() == 13;
            }
        }));
        byte[] sortedDemo = demoHand.clone();
        java.util.Arrays.sort(sortedDemo);
        assertArrayEquals(sortedDemo, values(hand()));
        assertTrue(shows("test đi trước."));
    }

    @Test
    public void cardsArePickedPlayedRefusedAndPassed() throws Exception {
        sitDown("test", true);
        // the emulator holds the 3♠ and leads the first game
        byte[] demoHand = codes(0, 4, 13, 17, 21, 24, 27, 30, 33, 38, 40, 45, 49);
        byte[] otherHand = codes(11, 2, 6, 10, 15, 19, 23, 26, 31, 35, 39, 43, 51);
        TienLenRounds.nextDeck = deck(demoHand, otherHand);
        startRound();
        final GameTable t = GameTable.getInstance();
        assertTrue(waitFor(turnOf(demoId)));

        // the 4♠ alone is a single: its name shows and "Đánh" appears
        toggle(1);
        assertTrue(shows("Rác"));
        assertTrue(waitFor(keyIs("right", "Đánh")));
        // with the 9♠ it is no combination: no "Đánh"
        toggle(5);
        assertTrue(waitFor(keyIs("right", null)));
        toggle(5);
        assertTrue(waitFor(keyIs("right", "Đánh")));
        // the first play must hold the 3♠: refused with its message, nothing sent
        tableKey("right", "Đánh");
        assertTrue(shows("Bạn bắt buộc phải đánh bài chứa con 3 bích."));
        assertNull(other.poll(67, 800));

        toggle(1);
        toggle(0);
        assertTrue(waitFor(keyIs("right", "Đánh")));
        tableKey("right", "Đánh");
        TestClient.Frame played = other.next(67);
        played.in.readShort();
        assertEquals(demoId, played.in.readInt());
        assertEquals(otherId, played.in.readInt());
        assertEquals(1, played.in.available());
        assertEquals(0, played.in.readByte());
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return hand().size() == 12 && t.currentPlayerId == otherId && tableCards().length == 1;
            }
        }) || fail("hand " + hand().size() + " turn " + t.currentPlayerId + " table " + tableCards().length));

        // the other plays the 5♥: the emulator shows it and has the turn
        other.send(67, new Bytes().b(0).b(table).b(11).done());
        other.next(67);
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return t.currentPlayerId == demoId && tableCards().length == 1 && tableCards()[0] == 11;
            }
        }));
        assertTrue(waitFor(keyIs("center", "Bỏ lượt")));
        // a lower single (4♠) and a pair (9♠ 9♥) are refused with their message; nothing is sent
        toggle(0);
        assertTrue(waitFor(keyIs("right", "Đánh")));
        tableKey("right", "Đánh");
        assertTrue(shows("Không cùng loại hoặc nhỏ hơn bài đang trên bàn."));
        toggle(0);
        toggle(4);
        toggle(5);
        assertTrue(shows("Đôi"));
        assertTrue(waitFor(keyIs("right", "Đánh")));
        assertTrue(gone("Không cùng loại hoặc nhỏ hơn bài đang trên bàn."));
        tableKey("right", "Đánh");
        assertTrue(shows("Không cùng loại hoặc nhỏ hơn bài đang trên bàn."));
        assertNull(other.poll(67, 800));
        toggle(4);
        toggle(5);

        // "Bỏ lượt" asks, "Có" passes: with two players the table clears and the other leads
        tableKey("center", "Bỏ lượt");
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == Display2.messageBox && messageText().indexOf("bỏ lượt?") >= 0;
            }
        }));
        press(-6);
        TestClient.Frame pass = other.next(63);
        pass.in.readShort();
        assertEquals(demoId, pass.in.readInt());
        assertEquals(otherId, pass.in.readInt());
        assertTrue(pass.in.readBoolean());
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return t.currentPlayerId == otherId && tableCards().length == 0;
            }
        }));

        // the other leads the 4♦, the emulator beats it with the 6♣, and both see it
        other.send(67, new Bytes().b(0).b(table).b(6).done());
        other.next(67);
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return t.currentPlayerId == demoId && tableCards().length == 1;
            }
        }));
        toggle(1);
        assertTrue(waitFor(keyIs("right", "Đánh")));
        tableKey("right", "Đánh");
        played = other.next(67);
        played.in.readShort();
        assertEquals(demoId, played.in.readInt());
        assertEquals(otherId, played.in.readInt());
        assertEquals(13, played.in.readByte());
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return t.currentPlayerId == otherId && tableCards().length == 1 && tableCards()[0] == 13;
            }
        }));
    }

    @Test
    public void aTurnThatTimesOutPasses() throws Exception {
        sitDown("test", true);
        TienLenRounds.turnSeconds = 2;
        TienLenRounds.nextDeck = deck(codes(0, 4, 13, 17, 21, 24, 27, 30, 33, 38, 40, 45, 49),
                codes(11, 2, 6, 10, 15, 19, 23, 26, 31, 35, 39, 43, 51));
        startRound();
        final GameTable t = GameTable.getInstance();
        assertTrue(waitFor(turnOf(demoId)));
        // the emulator does nothing: its own time-out sends the pass
        TestClient.Frame pass = other.next(63);
        pass.in.readShort();
        assertEquals(demoId, pass.in.readInt());
        assertEquals(otherId, pass.in.readInt());
        assertFalse(pass.in.readBoolean());
        // the socket player does nothing either: the stand-in passes for it
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return t.currentPlayerId == demoId;
            }
        }, 8000));
        assertTrue(shows("Bỏ lượt"));
    }

    @Test
    public void aPlayerOutOfCardsRanksTheRoundSettlesAndANewRoundStarts() throws Exception {
        sitDown("test", true);
        // the other holds the 3♠, a straight 3..J and four kings; the emulator can beat neither
        byte[] demoHand = codes(1, 2, 4, 8, 14, 18, 24, 29, 34, 36, 44, 48, 50);
        byte[] otherHand = codes(0, 5, 9, 12, 16, 20, 25, 28, 32, 40, 41, 42, 43);
        TienLenRounds.nextDeck = deck(demoHand, otherHand);
        final int demoGold = server.account("demo").gold;
        final int otherGold = server.account("test").gold;
        startRound();
        final GameTable t = GameTable.getInstance();
        assertTrue(waitFor(turnOf(otherId)));
        other.send(67, new Bytes().b(0).b(table).b(0).b(5).b(9).b(12).b(16).b(20).b(25).b(28).b(32).done());
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return t.currentPlayerId == demoId && tableCards().length == 9;
            }
        }));
        tableKey("center", "Bỏ lượt");
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == Display2.messageBox;
            }
        }));
        press(-6);
        other.next(63);
        other.send(67, new Bytes().b(0).b(table).b(40).b(41).b(42).b(43).done());

        // ranks: the other "Tới 1", the emulator second; its cards are shown and the bet moves
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return seat(otherId).status == 0 && seat(demoId).status == 1;
            }
        }));
        assertTrue(shows("Tới 1"));
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return GameMidlet.localPlayer.balances[NetworkClient.currencyIndex] == demoGold - 5000
                        && seat(otherId).balances[NetworkClient.currencyIndex] == otherGold + 5000;
            }
        }));
        assertTrue(shows("-5000"));
        assertTrue(shows("+5000"));
        assertEquals(demoGold - 5000, server.account("demo").gold);
        assertEquals(otherGold + 5000, server.account("test").gold);
        TestClient.Frame rank = other.next(51);
        rank.in.readShort();
        assertEquals(otherId, rank.in.readInt());
        assertEquals(0, rank.in.readByte());
        TestClient.Frame shown = other.next(60);
        shown.in.readShort();
        assertEquals(demoId, shown.in.readInt());
        assertEquals(13, shown.in.available());
        assertTrue(waitFor(keyIs("right", "Tiếp tục")));

        // "Tiếp tục", the other readies, the owner starts again: the last winner leads
        tableKey("right", "Tiếp tục");
        assertTrue(waitFor(keyIs("right", "Bắt đầu")));
        other.clear();
        startRound();
        TestClient.Frame deal = other.next(20);
        deal.in.skipBytes(3 + 13);
        assertEquals(otherId, deal.in.readInt());
    }

    @Test
    public void chatBubblesAndAddFriend() throws Exception {
        sitDown("nam", true);
        // the other's chat shows over its seat
        other.send(9, new Bytes().b(0).b(table).utf("chào bạn").done());
        assertTrue(shows("chào bạn"));
        // letters typed at the table open the chat line; Enter sends it and shows it here too
        String text = "hello";
        for (int i = 0; i < text.length(); i++) {
            GameMidlet.gameData.keyPressed(text.charAt(i));
            GameMidlet.gameData.keyReleased(text.charAt(i));
        }
        GameMidlet.gameData.keyPressed('\n');
        GameMidlet.gameData.keyReleased('\n');
        TestClient.Frame chat = other.next(9);
        chat.in.readShort();
        assertEquals(demoId, chat.in.readInt());
        assertEquals("hello", chat.in.readUTF());
        assertTrue(shows("hello"));

        // Menu > Kết bạn với > nam
        tableKey("left", "Menu");
        choose("Kết bạn với");
        choose("nam");
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == Display2.messageBox
                        && messageText().indexOf("Đã thêm nam vào danh sách bạn bè.") >= 0;
            }
        }));
        assertTrue(server.account("demo").friends.contains(server.account("nam")));
    }

    @Test
    public void theOwnerKicksAndTheKickedPlayerReturnsToTheTableList() throws Exception {
        // the emulator as owner kicks the other: Menu > Kick.. > test
        sitDown("test", true);
        tableKey("left", "Menu");
        choose("Kick..");
        choose("test");
        TestClient.Frame kick = other.next(11);
        kick.in.readShort();
        assertEquals(otherId, kick.in.readInt());
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return seat(otherId) == null;
            }
        }));
        other.close();

        // now the other owns a table and kicks the emulator
        sitDown("test", false);
        other.send(11, new Bytes().b(0).b(table).i(demoId).done());
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == Display2.messageBox && "Bạn bị kick bởi chủ bàn".equals(messageText());
            }
        }));
        press(GameMidlet.gameData.getKeyCode(Canvas.FIRE));
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == RoomListData.getInstance() && Display2.currentDialog == null;
            }
        }));
    }

    @Test
    public void leavingAsksFirst() throws Exception {
        sitDown("test", true);
        tableKey("left", "Menu");
        choose("Rời bàn");
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == Display2.messageBox && messageText().startsWith("Bạn có chắc muốn thoát?");
            }
        }));
        // "Không" keeps the seat
        press(-7);
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == null;
            }
        }));
        assertNull(other.poll(14, 500));
        tableKey("left", "Menu");
        choose("Rời bàn");
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == Display2.messageBox;
            }
        }));
        press(-6);
        TestClient.Frame left = other.next(14);
        assertEquals(demoId, left.in.readInt());
        assertEquals(otherId, left.in.readInt());
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == RoomListData.getInstance();
            }
        }));
    }

    // ---- seating and starting ----

    /**
     * A fresh table of room 0: the emulator sits first (owner) when emulatorOwns, else the socket
     * player named name does; the other one joins after.
     */
    void sitDown(String name, boolean emulatorOwns) throws Exception {
        table = nextTable++ % 8;
        other = new TestClient(server.port());
        other.login(name, name);
        otherId = server.account(name).id;
        other.send(102, new Bytes().b(0).done());
        other.next(105);
        other.send(103, new Bytes().b(0).done());
        other.next(106);
        if (emulatorOwns) {
            emulatorJoins();
            other.send(8, new Bytes().b(0).b(table).utf("").done());
            other.next(8);
            assertTrue("the other is seen", waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return seat(otherId) != null;
                }
            }));
        } else {
            other.send(8, new Bytes().b(0).b(table).utf("").done());
            other.next(8);
            emulatorJoins();
        }
    }

    private void emulatorJoins() throws Exception {
        final long asked = System.currentTimeMillis();
        NetworkClient.getInstance().joinTable(0, table);
        boolean seated = waitFor(new Emulator.Condition() {
            public boolean holds() {
                GameTable t = GameTable.getInstance();
                return Display2.currentScreen == t && t.tableId == table && seat(demoId) != null;
            }
        });
        assertTrue("at the table " + table + ": " + Display2.currentScreen + " " + GameTable.getInstance().tableId + " "
                + (Display2.currentDialog == null ? "" : messageText()) + " after " + (System.currentTimeMillis() - asked)
                + " ms, seated " + (seat(demoId) != null) + " players " + ids(), seated);
    }

    /** The socket player readies; the emulator sees it. */
    void ready() throws Exception {
        other.send(16, new Bytes().b(0).b(table).bool(true).done());
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return seat(otherId).ready;
            }
        }));
    }

    /** The other readies and the emulator's owner presses "Bắt đầu"; both get the deal. */
    void startRound() throws Exception {
        ready();
        assertTrue(waitFor(keyIs("right", "Bắt đầu")));
        tableKey("right", "Bắt đầu");
        assertTrue("dealt", waitFor(new Emulator.Condition() {
            public boolean holds() {
                return ((Boolean) get(GameTable.getInstance(), "playing")).booleanValue() && hand() != null
                        && hand().size() == 13;
            }
        }));
    }

    // ---- reading the table ----

    static Player2 seat(int id) {
        Vector players = GameTable.getInstance().players;
        for (int i = 0; players != null && i < players.size(); i++) {
            Player2 p = (Player2) players.elementAt(i);
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    static String ids() {
        Vector players = GameTable.getInstance().players;
        StringBuffer b = new StringBuffer();
        for (int i = 0; players != null && i < players.size(); i++) {
            b.append(((Player2) players.elementAt(i)).id).append(' ');
        }
        return b.toString() + "local " + GameMidlet.localPlayer.id + " demo " + demoId;
    }

    static Vector hand() {
        Player2 me = seat(demoId);
        return me == null ? null : me.items;
    }

    static byte[] values(Vector cards) {
        byte[] v = new byte[cards.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = ((Card) cards.elementAt(i)).value;
        }
        return v;
    }

    static byte[] tableCards() {
        return values((Vector) get(GameTable.getInstance(), "tableCards"));
    }

    static String label(MenuItem item) {
        return item == null ? null : item.label;
    }

    /** The table's soft key ("left", "center" or "right") reads label (null: no key). */
    static Emulator.Condition keyIs(final String key, final String label) {
        return new Emulator.Condition() {
            public boolean holds() {
                GameTable t = GameTable.getInstance();
                MenuItem item = key.equals("left") ? t.leftCommand : key.equals("center") ? t.centerCommand : t.rightCommand;
                return label == null ? item == null : label.equals(label(item));
            }
        };
    }

    static String messageText() {
        String[] lines = (String[]) get(Display2.messageBox, "lines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; lines != null && i < lines.length; i++) {
            text.append(i > 0 ? " " : "").append(lines[i]);
        }
        return text.toString();
    }

    /** A bubble or pop-up with this text is on screen (waits for it). */
    static boolean shows(final String text) throws InterruptedException {
        return shows(text, 5000);
    }

    static boolean shows(final String text, long millis) throws InterruptedException {
        return waitFor(new Emulator.Condition() {
            public boolean holds() {
                Object[] effects;
                synchronized (Display2.effects) {
                    effects = new Object[Display2.effects.size()];
                    Display2.effects.copyInto(effects);
                }
                for (int i = 0; i < effects.length; i++) {
                    if (text.equals(get(effects[i], "text"))) {
                        return true;
                    }
                }
                return false;
            }
        }, millis);
    }

    /** Waits until no bubble or pop-up with this text is left on screen. */
    static boolean gone(final String text) throws InterruptedException {
        return waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    return !shows(text, 0);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        });
    }

    static Emulator.Condition turnOf(final int playerId) {
        return new Emulator.Condition() {
            public boolean holds() {
                return GameTable.getInstance().currentPlayerId == playerId;
            }
        };
    }

    Table serverTable() {
        return server.table(0, 0, table);
    }

    // ---- keys ----

    /**
     * Presses the table's soft key ("left", "center" or "right") once it shows label, as a player
     * reads the key before pressing it.
     */
    static void tableKey(String key, String label) throws InterruptedException {
        assertTrue(key + " key " + label, waitFor(keyIs(key, label)));
        press(key.equals("left") ? -6 : key.equals("right") ? -7 : GameMidlet.gameData.getKeyCode(Canvas.FIRE));
    }

    static void press(int keyCode) throws InterruptedException {
        Emulator.press(keyCode);
        Thread.sleep(60);
    }

    /**
     * A key held for one frame only: the table reads the arrows once per frame while they are
     * down.
     */
    static void tap(int keyCode) throws InterruptedException {
        int frame = Display2.frameCounter;
        GameMidlet.gameData.keyPressed(keyCode);
        for (int i = 0; i < 100 && Display2.frameCounter == frame; i++) {
            Thread.sleep(2);
        }
        Thread.sleep(10);
        GameMidlet.gameData.keyReleased(keyCode);
        Thread.sleep(70);
    }

    /** Moves the cursor to the card at index and flips its selection. */
    static void toggle(int index) throws InterruptedException {
        GameTable t = GameTable.getInstance();
        for (int i = 0; i < 60 && ((Integer) get(t, "cursor")).intValue() != index; i++) {
            tap(GameMidlet.gameData.getKeyCode(Canvas.RIGHT));
        }
        assertEquals(index, ((Integer) get(t, "cursor")).intValue());
        Card card = (Card) hand().elementAt(index);
        boolean was = card.selected;
        for (int i = 0; i < 10 && card.selected == was; i++) {
            tap(GameMidlet.gameData.getKeyCode(Canvas.UP));
        }
        assertTrue(card.selected != was);
    }

    /** Picks the item of the pop-up menu with this label, by moving down to it and pressing "Chọn". */
    static void choose(final String label) throws InterruptedException {
        boolean shown = waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.menu.visible && indexOf(label) >= 0;
            }
        });
        assertTrue("menu with " + label + ": " + Display2.menu.visible + " " + menuLabels() + " dialog "
                + (Display2.currentDialog == null ? "-" : messageText()) + " screen " + Display2.currentScreen + " left "
                + label(GameTable.getInstance().leftCommand) + " playing " + get(GameTable.getInstance(), "playing") + " keys "
                + Display2.keys[Display2.KEY_LEFT_SOFT], shown);
        int index = indexOf(label);
        while (Display2.menu.selected != index) {
            int before = Display2.menu.selected;
            tap(GameMidlet.gameData.getKeyCode(Canvas.DOWN));
            for (int i = 0; i < 20 && Display2.menu.selected == before; i++) {
                Thread.sleep(10);
            }
        }
        press(-6);
        assertTrue(waitFor(new Emulator.Condition() {
            public boolean holds() {
                return !Display2.menu.visible || indexOf(label) < 0;
            }
        }));
    }

    static String menuLabels() {
        Vector items = Display2.menu.items;
        StringBuffer b = new StringBuffer();
        for (int i = 0; items != null && i < items.size(); i++) {
            b.append(((MenuItem) items.elementAt(i)).label).append('|');
        }
        return b.toString();
    }

    static int indexOf(String label) {
        Vector items = Display2.menu.items;
        for (int i = 0; items != null && i < items.size(); i++) {
            if (label.equals(((MenuItem) items.elementAt(i)).label)) {
                return i;
            }
        }
        return -1;
    }

    // ---- decks ----

    static byte[] codes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    /** Seat 0's hand, seat 1's hand, then the other 26 cards. */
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
        assertEquals(52, k);
        return deck;
    }

    // ---- plumbing ----

    static boolean waitFor(Emulator.Condition condition) throws InterruptedException {
        return waitFor(condition, 5000);
    }

    static boolean waitFor(Emulator.Condition condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(30);
        }
        return condition.holds();
    }

    static boolean fail(String why) {
        throw new AssertionError(why);
    }

    static Object get(Object o, String name) {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name);
    }
}
