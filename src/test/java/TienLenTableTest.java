import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the Tiến lên table (TÚ LƠ KHƠ): the game in the emulator, logged in as demo and
 * driven by its keys, and a TestClient player sit at a fresh table of room 0 (bet 5000). A test
 * that needs known hands sets the stand-in's next deck: seat 0 (who sat first) gets its first
 * thirteen cards, seat 1 the next thirteen. Card codes are rank * 4 + suit, 0 = 3♠.
 */
public class TienLenTableTest {

    /** The emulator holds the 3♠ and leads; the other holds the 5♥ and the 4♦ that it plays. */
    static final byte[] LEADING_HAND = { 0, 4, 13, 17, 21, 24, 27, 30, 33, 38, 40, 45, 49 };
    static final byte[] FOLLOWING_HAND = { 11, 2, 6, 10, 15, 19, 23, 26, 31, 35, 39, 43, 51 };

    static StandInServer server;
    static int nextTable;
    static int demoId;
    GameTable gameTable = GameTable.getInstance();
    TestClient other;
    int otherId;
    int table;

    @BeforeClass
    public static void logIn() throws Exception {
        server = StandInServer.start(0);
        demoId = server.account("demo").id;
        Lobby.start();
        Lobby.pressChoose(server.port(), "demo", "demo");
        Lobby.waitFor(() -> GameMidlet.localPlayer != null && GameMidlet.localPlayer.id == demoId, 15000);
        NetworkClient.getInstance().requestRoomList(0);
        Lobby.waitFor(() -> AppState.getInstance().handler == TienLenPacketHandler.instance);
        NetworkClient.getInstance().joinRoom(0);
        Lobby.waitFor(() -> Display2.currentScreen instanceof RoomListData);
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

    @Test
    public void ownerSetsStakeSeatCountAndPasswordAndTheOtherSeesTheStake() throws Exception {
        sitDown("test", true);
        Lobby.tableMenu("Cài đặt", "Đặt tiền cược", "Phòng sơ cấp: 20000");
        TestClient.Frame bet = other.next(19);
        assertEquals(0, bet.in.readByte());
        assertEquals(table, bet.in.readByte());
        assertEquals(20000, bet.in.readInt());
        Lobby.waitFor(() -> Lobby.field(gameTable, "bet").equals(20000));
        assertEquals(20000, server.table(0, 0, table).bet);

        Lobby.tableMenu("Cài đặt", "Đặt mật khẩu");
        Lobby.enter("1234");
        Lobby.waitFor(() -> "1234".equals(server.table(0, 0, table).password));
        Display2.closeDialog();

        Lobby.tableMenu("Cài đặt", "Đặt số người", "Solo 2 người");
        Lobby.waitForMessage("2 người");
        Display2.closeDialog();

        // a third player sees the lock, is refused without the password and finds the table full
        TestClient third = Lobby.inRoom(server.port(), "an", 0, 0);
        try {
            DataInputStream list = third.next(106).in;
            list.readByte();
            boolean locked = false;
            while (list.available() > 0) {
                int id = list.readByte();
                list.readByte();
                list.readBoolean();
                int stake = list.readInt();
                boolean hasPassword = list.readBoolean();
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
        byte[] demoHand = { 2, 7, 13, 17, 21, 24, 30, 33, 38, 40, 45, 49, 51 };
        byte[] otherHand = { 50, 0, 1, 4, 9, 14, 18, 22, 27, 31, 35, 39, 43 };
        TienLenRounds.nextDeck = Lobby.deck(demoHand, otherHand);
        // an owner whose gold has fallen below the table's bet is told so, and nothing starts
        int[] balances = GameMidlet.localPlayer.balances;
        int gold = balances[NetworkClient.goldIndex];
        balances[NetworkClient.goldIndex] = (Integer) Lobby.field(gameTable, "bet") - 1;
        other.send(16, new Bytes().b(0).b(table).bool(true).done());
        Lobby.waitFor(() -> seat(otherId).ready);
        tableKey("right", "Bắt đầu");
        Lobby.waitForMessage("Bạn không đủ tiền cược.");
        assertNull(other.poll(20, 800));
        balances[NetworkClient.goldIndex] = gold;
        Display2.closeDialog();
        startRound();
        DataInputStream deal = other.next(20).in;
        assertEquals(0, deal.readByte());
        assertEquals(table, deal.readByte());
        assertEquals(20, deal.readByte());
        byte[] cards = new byte[13];
        deal.readFully(cards);
        assertEquals(otherId, deal.readInt());
        Arrays.sort(otherHand);
        assertArrayEquals(otherHand, cards);
        // the emulator's hand is sorted too, and the turn is with the 3♠ holder
        waitForTurn(otherId);
        Arrays.sort(demoHand);
        assertArrayEquals(demoHand, values(hand()));
        shows("test đi trước.");
    }

    @Test
    public void cardsArePickedPlayedRefusedAndPassed() throws Exception {
        sitDown("test", true);
        TienLenRounds.nextDeck = Lobby.deck(LEADING_HAND, FOLLOWING_HAND);
        startRound();
        waitForTurn(demoId);

        // the 4♠ alone is a single: its name shows and "Đánh" appears; with the 9♠ it is no combination
        toggle(1);
        shows("Rác");
        Lobby.waitFor(keyIs("right", "Đánh"));
        toggle(5);
        Lobby.waitFor(keyIs("right", null));
        toggle(5);
        // the first play must hold the 3♠: refused with its message, nothing sent
        tableKey("right", "Đánh");
        shows("Bạn bắt buộc phải đánh bài chứa con 3 bích.");
        assertNull(other.poll(67, 800));

        toggle(1);
        toggle(0);
        tableKey("right", "Đánh");
        DataInputStream played = sentByDemo(67);
        assertEquals(1, played.available());
        assertEquals(0, played.readByte());
        waitForTurn(otherId, 0);
        Lobby.waitFor(() -> hand().size() == 12);

        // the other plays the 5♥; a lower single (4♠) and a pair (9♠ 9♥) are refused, nothing is sent
        other.send(67, new Bytes().b(0).b(table).b(11).done());
        other.next(67);
        waitForTurn(demoId, 11);
        Lobby.waitFor(keyIs("center", "Bỏ lượt"));
        String refused = "Không cùng loại hoặc nhỏ hơn bài đang trên bàn.";
        toggle(0);
        tableKey("right", "Đánh");
        shows(refused);
        toggle(0);
        toggle(4);
        toggle(5);
        shows("Đôi");
        Lobby.waitFor(() -> !Lobby.showing(refused));
        tableKey("right", "Đánh");
        shows(refused);
        assertNull(other.poll(67, 800));
        toggle(4);
        toggle(5);

        // "Bỏ lượt" asks, "Có" passes: with two players the table clears and the other leads
        tableKey("center", "Bỏ lượt");
        Lobby.waitForMessage("bỏ lượt?");
        Emulator.press(-6);
        assertTrue(sentByDemo(63).readBoolean());
        waitForTurn(otherId);

        // the other leads the 4♦, the emulator beats it with the 6♣, and both see it
        other.send(67, new Bytes().b(0).b(table).b(6).done());
        other.next(67);
        waitForTurn(demoId, 6);
        toggle(1);
        tableKey("right", "Đánh");
        assertEquals(13, sentByDemo(67).readByte());
        waitForTurn(otherId, 13);
    }

    @Test
    public void aTurnThatTimesOutPasses() throws Exception {
        sitDown("test", true);
        TienLenRounds.turnSeconds = 2;
        TienLenRounds.nextDeck = Lobby.deck(LEADING_HAND, FOLLOWING_HAND);
        startRound();
        waitForTurn(demoId);
        // the emulator does nothing: its own time-out sends the pass
        assertFalse(sentByDemo(63).readBoolean());
        // the socket player does nothing either: the stand-in passes for it
        Lobby.waitFor(() -> gameTable.currentPlayerId == demoId, 8000);
        shows("Bỏ lượt");
    }

    @Test
    public void aPlayerOutOfCardsRanksTheRoundSettlesAndANewRoundStarts() throws Exception {
        sitDown("test", true);
        // the other holds the 3♠, a straight 3..J and four kings; the emulator can beat neither
        byte[] demoHand = { 1, 2, 4, 8, 14, 18, 24, 29, 34, 36, 44, 48, 50 };
        byte[] otherHand = { 0, 5, 9, 12, 16, 20, 25, 28, 32, 40, 41, 42, 43 };
        TienLenRounds.nextDeck = Lobby.deck(demoHand, otherHand);
        int demoGold = server.account("demo").gold;
        int otherGold = server.account("test").gold;
        startRound();
        waitForTurn(otherId);
        other.send(67, new Bytes().b(0).b(table).b(0).b(5).b(9).b(12).b(16).b(20).b(25).b(28).b(32).done());
        waitForTurn(demoId, 0, 5, 9, 12, 16, 20, 25, 28, 32);
        tableKey("center", "Bỏ lượt");
        Lobby.waitForMessage("bỏ lượt?");
        Emulator.press(-6);
        other.next(63);
        other.send(67, new Bytes().b(0).b(table).b(40).b(41).b(42).b(43).done());

        // ranks: the other "Tới 1", the emulator second; its cards are shown and the bet moves
        Lobby.waitFor(() -> seat(otherId).status == 0 && seat(demoId).status == 1);
        shows("Tới 1");
        Lobby.waitFor(() -> GameMidlet.localPlayer.balances[NetworkClient.goldIndex] == demoGold - 5000
                && seat(otherId).balances[NetworkClient.goldIndex] == otherGold + 5000);
        shows("-5000");
        shows("+5000");
        assertEquals(demoGold - 5000, server.account("demo").gold);
        assertEquals(otherGold + 5000, server.account("test").gold);
        DataInputStream rank = other.next(51).in;
        rank.readShort();
        assertEquals(otherId, rank.readInt());
        assertEquals(0, rank.readByte());
        DataInputStream shown = other.next(60).in;
        shown.readShort();
        assertEquals(demoId, shown.readInt());
        assertEquals(13, shown.available());

        // "Tiếp tục", the other readies, the owner starts again: the last winner leads
        tableKey("right", "Tiếp tục");
        Lobby.waitFor(keyIs("right", "Bắt đầu"));
        other.clear();
        startRound();
        DataInputStream deal = other.next(20).in;
        deal.skipBytes(3 + 13);
        assertEquals(otherId, deal.readInt());

        // a player who joins makes the next game a first game again, as on the server
        assertFalse(gameTable.forceMoveRule);
        TestClient an = Lobby.inRoom(server.port(), "an", 0, 0);
        an.send(8, new Bytes().b(0).b(table).utf("").done());
        Lobby.waitFor(() -> gameTable.forceMoveRule);
        an.close();
    }

    @Test
    public void aPlayerOutOfCardsWhileTheRoundGoesOnHasNoCardToPick() throws Exception {
        sitDown("test", true);
        int anId = server.account("an").id;
        TestClient an = Lobby.inRoom(server.port(), "an", 0, 0);
        an.send(8, new Bytes().b(0).b(table).utf("").done());
        an.next(8);
        an.send(16, new Bytes().b(0).b(table).bool(true).done());
        Lobby.waitFor(() -> seat(anId) != null && seat(anId).ready);
        // the emulator holds the straight 3..Q from the 3♠, two aces and the 2♠
        TienLenRounds.nextDeck = Lobby.deck(new byte[] { 0, 4, 8, 12, 16, 20, 24, 28, 32, 36, 44, 45, 48 });
        startRound();
        for (int[] play : new int[][] { { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, { 0, 1 }, { 0 } }) {
            waitForTurn(demoId);
            for (int i : play) {
                toggle(i);
            }
            tableKey("right", "Đánh");
            if (play.length > 1) {
                sentByDemo(67);
                other.send(63, new Bytes().b(0).b(table).done());
                Lobby.waitFor(() -> gameTable.currentPlayerId == anId);
                an.send(63, new Bytes().b(0).b(table).done());
            }
        }
        // out of cards, ranked first, while the other two play on: the select keys find no card
        Lobby.waitFor(() -> hand().size() == 0 && seat(demoId).status == 0);
        synchronized (AppState.FRAME_LOCK) {
            Display2.keys[2] = true;
            gameTable.handleInput();
            Display2.keys[8] = true;
            gameTable.handleInput();
        }
        assertTrue((Boolean) Lobby.field(gameTable, "playing"));
        an.close();
    }

    @Test
    public void chatBubblesAndAddFriend() throws Exception {
        sitDown("nam", true);
        other.send(9, new Bytes().b(0).b(table).utf("chào bạn").done());
        shows("chào bạn");
        // letters typed at the table open the chat line; Enter sends it and shows it here too
        for (char key : "hello\n".toCharArray()) {
            GameMidlet.canvas.keyPressed(key);
            GameMidlet.canvas.keyReleased(key);
        }
        DataInputStream chat = other.next(9).in;
        chat.readShort();
        assertEquals(demoId, chat.readInt());
        assertEquals("hello", chat.readUTF());
        shows("hello");

        Lobby.tableMenu("Kết bạn với", "nam");
        Lobby.waitForMessage("Đã thêm nam vào danh sách bạn bè.");
        assertTrue(server.account("demo").friends.contains(server.account("nam")));
    }

    @Test
    public void theOwnerInvitesAFriendOnlineAndOneAbsent() throws Exception {
        table = nextTable++ % 8;
        emulatorJoins();
        other = new TestClient(server.port());
        other.login("test", "test");
        Lobby.tableMenu("Mời bạn bè chơi");
        Lobby.softKey("Mời"); // test, first on demo's friend list
        assertEquals("demo mời bạn chơi TÚ LƠ KHƠ: Phòng 0, Bàn " + table, other.next(104).in.readUTF());
        Lobby.waitForMessage("Đã gửi lời mời đến test.");
        Lobby.key(Canvas.FIRE);
        for (int i = 0; i < 6; i++) {
            Lobby.key(Canvas.DOWN);
        }
        Lobby.softKey("Mời"); // hoa, not logged in
        Lobby.waitForMessage("hoa: Vắng mặt.");
        Lobby.key(Canvas.FIRE);
        Lobby.softKey("Đóng");
        Lobby.waitForScreen(gameTable);
    }

    @Test
    public void theOwnerKicksAndTheKickedPlayerReturnsToTheTableList() throws Exception {
        sitDown("test", true);
        Lobby.tableMenu("Kick..", "test");
        DataInputStream kick = other.next(11).in;
        kick.readShort();
        assertEquals(otherId, kick.readInt());
        Lobby.waitFor(() -> seat(otherId) == null);
        other.close();

        // now the other owns a table and kicks the emulator
        sitDown("test", false);
        other.send(11, new Bytes().b(0).b(table).i(demoId).done());
        Lobby.waitForMessage("Bạn bị kick bởi chủ bàn");
        Lobby.key(Canvas.FIRE);
        Lobby.waitForScreen(RoomListData.getInstance());
    }

    @Test
    public void leavingAsksFirst() throws Exception {
        sitDown("test", true);
        Lobby.tableMenu("Rời bàn");
        Lobby.waitForMessage("Bạn có chắc muốn thoát?");
        // "Không" keeps the seat (and the table's "Menu" comes back)
        Emulator.press(-7);
        assertNull(other.poll(14, 500));
        Lobby.tableMenu("Rời bàn");
        Lobby.waitForMessage("Bạn có chắc muốn thoát?");
        Emulator.press(-6);
        DataInputStream left = other.next(14).in;
        assertEquals(demoId, left.readInt());
        assertEquals(otherId, left.readInt());
        Lobby.waitFor(() -> Display2.currentScreen == RoomListData.getInstance());
    }

    /** A fresh table of room 0: the emulator sits first (owner) when emulatorOwns, else the socket player name does. */
    void sitDown(String name, boolean emulatorOwns) throws Exception {
        table = nextTable++ % 8;
        other = Lobby.inRoom(server.port(), name, 0, 0);
        otherId = server.account(name).id;
        if (emulatorOwns) {
            emulatorJoins();
        }
        other.send(8, new Bytes().b(0).b(table).utf("").done());
        other.next(8);
        if (emulatorOwns) {
            Lobby.waitFor(() -> seat(otherId) != null);
        } else {
            emulatorJoins();
        }
    }

    void emulatorJoins() throws Exception {
        NetworkClient.getInstance().joinTable(0, table);
        Lobby.waitFor(() -> Display2.currentScreen == gameTable && gameTable.tableId == table && seat(demoId) != null);
    }

    /** The other readies and the emulator, the owner, presses "Bắt đầu"; both get the deal. */
    void startRound() throws Exception {
        other.send(16, new Bytes().b(0).b(table).bool(true).done());
        Lobby.waitFor(() -> seat(otherId).ready);
        tableKey("right", "Bắt đầu");
        Lobby.waitFor(() -> (Boolean) Lobby.field(gameTable, "playing") && hand() != null && hand().size() == 13);
    }

    /** The other's next frame of code for the emulator's move, checked to be demo's with the turn passing to the other. */
    DataInputStream sentByDemo(int code) throws Exception {
        DataInputStream in = other.next(code).in;
        in.readShort();
        assertEquals(demoId, in.readInt());
        assertEquals(otherId, in.readInt());
        return in;
    }

    /** Waits until playerId has the turn and the table shows cards. */
    void waitForTurn(int playerId, int... cards) throws Exception {
        Lobby.waitFor(() -> gameTable.currentPlayerId == playerId
                && Arrays.toString(cards).equals(Arrays.toString(values((Vector) Lobby.field(gameTable, "tableCards")))));
    }

    Player2 seat(int id) {
        Vector players = gameTable.players;
        for (int i = 0; players != null && i < players.size(); i++) {
            Player2 p = (Player2) players.elementAt(i);
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    Vector hand() {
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

    /** Waits for a bubble or pop-up reading text. */
    static void shows(String text) throws Exception {
        Lobby.waitFor(() -> Lobby.showing(text));
    }

    /** The table's soft key "center" or "right" reads label (null: no key). */
    Emulator.Condition keyIs(String key, String label) {
        return () -> {
            MenuItem item = key.equals("center") ? gameTable.centerCommand : gameTable.rightCommand;
            return label == null ? item == null : Lobby.is(item, label);
        };
    }

    /** Presses the table's soft key "center" or "right" once it reads label, as a player reads the key first. */
    void tableKey(String key, String label) throws Exception {
        Lobby.waitFor(keyIs(key, label));
        Emulator.press(key.equals("right") ? -7 : GameMidlet.canvas.getKeyCode(Canvas.FIRE));
    }

    /** A key held for one frame only: the table reads the arrows once per frame while they are down. */
    static void tap(int gameAction) throws InterruptedException {
        int keyCode = GameMidlet.canvas.getKeyCode(gameAction);
        int frame = Display2.frameCounter;
        GameMidlet.canvas.keyPressed(keyCode);
        for (int i = 0; i < 100 && Display2.frameCounter == frame; i++) {
            Thread.sleep(2);
        }
        Thread.sleep(10);
        GameMidlet.canvas.keyReleased(keyCode);
        Thread.sleep(70);
    }

    /** Moves the cursor to the card at index and flips its selection. */
    void toggle(int index) throws InterruptedException {
        for (int i = 0; i < 60 && !Lobby.field(gameTable, "cursor").equals(index); i++) {
            tap(Canvas.RIGHT);
        }
        assertEquals(index, Lobby.field(gameTable, "cursor"));
        Card card = (Card) hand().elementAt(index);
        boolean was = card.selected;
        for (int i = 0; i < 10 && card.selected == was; i++) {
            tap(Canvas.UP);
        }
        assertTrue(card.selected != was);
    }
}
