/*
 * Plays caro matches end to end between the emulated client, logged in as "demo", and a raw
 * TestClient logged in as "test", on one server started for the whole class. Class setup logs demo
 * in, picks theme 3 and joins room 0; the match tests then seat both players at table numbers that
 * no other test uses, so state left on one table cannot leak into the next test. Demo acts only
 * through arrow keys, FIRE and the soft key, and every step blocks in waitUntil until the client's
 * frame loop and its packet reader have caught up. After each test, opponentGoes restores the turn
 * time, clears dialogs and the menu, and disconnects the opponent. fiveInARowCheck calls
 * CaroBoard.fiveInRow directly on hand-built grids, without the server.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The caro table, two players at one table of the stand-in server: "demo" in the
 * emulated client (ContextRef, BattleScreen, fed by RoomPacketHandler) and "test" as a raw
 * TestClient. Each job gets a table of its own in room 0, where demo sits first and so moves first.
 */
public class CaroTableTest {

    static final int ROOM = 0;
    static StandInServer server;
    static int demoId;

    TestClient opp;
    int oppId;
    int table;

    @BeforeClass
    public static void logInAndEnterCaroRoom() throws Exception {
        server = StandInServer.start(0);
        Lobby.start();
        // made here, so the test's polling and the reader thread cannot each make one
        ContextRef.getInstance();
        BattleScreen.getInstance();
        Lobby.logIn(server.port(), "demo", "demo");
        // Read from the server's account record, so tests can compare it with the ids in frames
        // and on the battle screen.
        demoId = server.account("demo").id;
        RoomListScreen.theme = 3;
        NetworkClient.getInstance().requestRoomList(3);
        // joinRoom is sent only once AppState routes packets to RoomPacketHandler, so the room's
        // replies reach the caro handler.
        waitUntil("caro handler", () -> AppState.getInstance().handler == RoomPacketHandler.instance);
        NetworkClient.getInstance().joinRoom(ROOM);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void opponentGoes() {
        // turnThatTimesOutLoses lowers this to 1 second; resetting it gives later matches the 30
        // seconds that the first test reads from the start frame.
        CaroMatches.turnSeconds = 30;
        // Closes any leftover notice or match menu, so the next test's FIRE reaches the table's
        // Ready command.
        Display2.closeDialog();
        Display2.menu.visible = false;
        if (opp != null) {
            opp.close();
        }
    }

    @Test
    public void bothReadyStartsWithFirstPlayersTurnAndTimer() throws Exception {
        // startMatch has already skipped two bytes of the frame, so the next byte is the turn time
        // and the int after it is the player who moves first.
        TestClient.Frame start = startMatch(0);
        assertEquals(30, start.in.readByte());
        assertEquals(demoId, start.in.readInt());
        BattleScreen battle = BattleScreen.getInstance();
        assertEquals(demoId, Lobby.field(battle, "turnPlayerId"));
        // deadline must lie more than 20 of the 30 seconds ahead, which leaves room for a slow
        // start.
        assertTrue((Long) Lobby.field(battle, "deadline") > System.currentTimeMillis() + 20000);
        waitUntil("first player may play", () -> CaroBoard.canPlay);
        // Vector equality compares element by element, so the match must show the same players as
        // the table.
        assertEquals(ContextRef.current().players, battle.players);
        assertEquals("test", battle.getPlayerName(oppId));
    }

    @Test
    public void movesGoToBothBoardsInTurnAndNotOutOfTurn() throws Exception {
        startMatch(1);
        BattleScreen battle = BattleScreen.getInstance();
        play(9, 11);
        assertEquals(CaroBoard.MINE, battle.board[9][11]);
        // After demo's own stone canPlay stays false; a FIRE at this point must leave no selected
        // cell and must send no second move within 600 ms.
        assertFalse(CaroBoard.canPlay);
        key(Canvas.FIRE);
        assertNull("no cell to send", ((CaroBoard) Lobby.field(battle, "battle")).selectedCell);
        assertNull("a second move before the opponent's is not sent", opp.poll(21, 600));

        opp.send(21, atTable().b(3).b(4).done());
        waitUntil("opponent's stone", () -> battle.board[3][4] == CaroBoard.THEIRS && !CaroBoard.opponentTurn);
        // The relayed move frame names its mover first, after two skipped bytes, so the opponent
        // sees its own id here.
        assertEquals(oppId, skip(opp.next(21), 2).readInt());
        opp.send(21, atTable().b(5).b(5).done());
        // An immediate second move from the opponent is out of turn: nothing is relayed and cell
        // 5,5 stays EMPTY.
        assertNull("the server drops a move out of turn", opp.poll(21, 600));
        assertEquals(CaroBoard.EMPTY, battle.board[5][5]);
    }

    @Test
    public void fiveInARowWinsOnBothScreensAndTheTableWaitsAgain() throws Exception {
        startMatch(2);
        BattleScreen battle = BattleScreen.getInstance();
        int demoGold = server.account("demo").gold;
        // Demo fills row 10, columns 10 to 13, while the opponent answers on row 0, so 10,14 is
        // demo's fifth stone in a row.
        for (int c = 10; c < 14; c++) {
            play(10, c);
            opponentPlays(0, c);
        }
        moveTo(10, 14);
        // the winning move of another table in the room does not touch this match
        AppState.getInstance().handleMessage(new Packet(22, new Bytes().b(ROOM).b(table + 1).i(oppId).b(10).b(14).done()));
        assertEquals(CaroBoard.EMPTY, battle.board[10][14]);
        key(Canvas.FIRE);
        // The opponent first gets frame 27 with its own id, then frame 22 with the winner and the
        // winning cell.
        assertEquals(oppId, skip(opp.next(27), 2).readInt());
        DataInputStream win = skip(opp.next(22), 2);
        assertEquals(demoId, win.readInt());
        assertEquals(10, win.readByte());
        assertEquals(14, win.readByte());
        waitForText("demo đã chiến thắng");
        assertEquals(CaroBoard.MINE, battle.board[10][14]);
        // The winner gains 5000 gold on the server, and the client must show the same balance.
        assertEquals(demoGold + 5000, server.account("demo").gold);
        assertEquals(server.account("demo").gold, shownGold());

        key(Canvas.FIRE); // closes the notice
        key(Canvas.FIRE); // OK: back to the table
        waitUntil("back at the waiting table", () -> Display2.currentScreen == ContextRef.current());
        assertEquals("Sẵn sàng", ContextRef.current().centerCommand.label);
        // The first argument is the same theme 3 that demo chose; playing is false once the match
        // has ended.
        assertFalse(server.table(3, ROOM, table).playing);
    }

    @Test
    public void drawOfferAccepted() throws Exception {
        startMatch(3);
        opp.send(24, atTable().bool(true).done());
        waitForText("Đối thủ xin hòa");
        // The raw soft key answers the draw dialog; the opponent then receives frame 25 and both
        // sides see the draw notice.
        Emulator.press(-6); // OK
        opp.next(25);
        waitForText("Ván hòa.");
        assertFalse(server.table(3, ROOM, table).playing);
    }

    @Test
    public void drawOfferRefused() throws Exception {
        startMatch(4);
        openMatchMenu();
        key(Canvas.DOWN);
        // In the match menu, the draw offer is one step down from the first item.
        key(Canvas.FIRE); // Xin hòa
        opp.next(24);
        opp.send(24, atTable().bool(false).done());
        waitForText("Đối thủ không đồng ý");
        // A refused offer leaves the match running on the server.
        assertTrue(server.table(3, ROOM, table).playing);
    }

    @Test
    public void turnThatTimesOutLoses() throws Exception {
        // Set before startMatch, so the server applies the 1-second limit to this match.
        CaroMatches.turnSeconds = 1;
        int demoGold = server.account("demo").gold;
        startMatch(5);
        // Without any move, demo's turn runs out: the opponent hears of it in frame 23 and then
        // frame 37, and demo loses 5000 gold.
        assertEquals(demoId, skip(opp.next(23), 2).readInt());
        opp.next(37);
        waitForText("Bạn thua do hết giờ");
        assertEquals(demoGold - 5000, server.account("demo").gold);
        // The client updates the shown balance later from the result items, so it is polled rather
        // than asserted at once.
        waitUntil("balance from the result items", () -> shownGold() == server.account("demo").gold);
    }

    @Test
    public void opponentLeavingMidMatchGivesTheWin() throws Exception {
        startMatch(6);
        int demoGold = server.account("demo").gold;
        // A frame 14 carrying only room and table makes the opponent leave mid-match, and the win
        // goes to the player who stays.
        opp.send(14, atTable().done());
        waitForText("Đối thủ thoát ngang khỏi bàn. Bạn giành chiến thắng");
        waitUntil("balance after the opponent left", () -> shownGold() == demoGold + 5000);
        assertEquals(demoGold + 5000, server.account("demo").gold);
        // On the client, the seat the opponent left holds id -1.
        assertEquals(-1, ((Player2) ContextRef.current().players.elementAt(1)).id);
    }

    @Test
    public void chatAtTheTableAndInTheMatchThenLeaveToTheTableList() throws Exception {
        // Only seat, without ready, so this first exchange of chat happens at the waiting table.
        seat(7);
        opp.send(9, atTable().utf("chào").done());
        waitUntil("chat at the table", () -> "test: chào".equals(lastLog()));
        ContextRef.current().sendChat("chào bạn");
        // Demo's chat reaches the opponent with six bytes ahead of the text.
        assertEquals("chào bạn", skip(opp.next(9), 6).readUTF());

        readyBoth();
        openMatchMenu();
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        // Two steps down from the first menu item.
        key(Canvas.FIRE); // Tin nhắn
        waitUntil("message board", () -> Display2.currentScreen == Display2.messages);
        Display2.messages.leftCommand.action.execute(); // Viết
        Display2.inputDialog.input.setText("gg");
        Display2.messages.leftCommand.action.execute();
        assertEquals("gg", skip(opp.next(9), 6).readUTF());
        opp.send(9, atTable().utf("gg wp").done());
        // A positive messageTimer shows that the chat is also displayed over the match.
        waitUntil("chat in the match", () -> "test: gg wp".equals(lastLog()) && BattleScreen.getInstance().messageTimer > 0);
        Display2.messages.rightCommand.action.execute(); // Đóng: back to the match

        int oppGold = server.account("test").gold;
        openMatchMenu();
        // UP on the first item wraps to the last one, leaving mid-match.
        key(Canvas.UP); // wraps to the last item
        key(Canvas.FIRE); // Thoát ngang
        DataInputStream left = opp.next(14).in;
        assertEquals(demoId, left.readInt());
        // The leave frame tells the opponent who left and its new gold: 5000 more than before.
        assertEquals("the one who stays wins", oppGold + 5000, left.readInt());
        waitUntil("back at the table list", () -> Display2.currentScreen == RoomListData.getInstance() && Display2.currentDialog == null);
    }

    @Test
    public void theOwnerLeavingHandsTheTableToThePlayerWhoStays() throws Exception {
        // Here the opponent sits at room 1's table 0 first and owns it; demo joins afterwards.
        opp = Lobby.inRoom(server.port(), "test", 3, 1);
        oppId = server.account("test").id;
        opp.send(8, new Bytes().b(1).b(0).utf("").done());
        opp.next(8);
        NetworkClient.getInstance().joinTable(1, 0);
        waitUntil("room 1's table, test's", () -> Display2.currentScreen == ContextRef.current()
                && ContextRef.current().room == 1 && ContextRef.current().ownerId == oppId);
        // When the owner leaves, demo must become the owner, matching the server.
        opp.send(14, new Bytes().b(1).b(0).done());
        waitUntil("demo owns it now, as on the server", () -> ContextRef.current().ownerId == demoId);
    }

    @Test
    public void fiveInARowCheck() {
        assertTrue("across, at the edge", fiveAfter(new int[][] { { 5, 0 }, { 5, 1 }, { 5, 2 }, { 5, 3 } }, 5, 4));
        // Rows 10, 11, 13 and 14 plus the played row 12 make five in column 19.
        assertTrue("down, filling the middle", fiveAfter(new int[][] { { 10, 19 }, { 11, 19 }, { 13, 19 }, { 14, 19 } }, 12, 19));
        assertTrue("diagonal down", fiveAfter(new int[][] { { 0, 0 }, { 1, 1 }, { 2, 2 }, { 3, 3 } }, 4, 4));
        assertTrue("diagonal up", fiveAfter(new int[][] { { 19, 0 }, { 18, 1 }, { 17, 2 }, { 16, 3 } }, 15, 4));
        // Stones at columns 7, 8, 10, 11 and 12 plus the played column 9 make six, which still
        // counts as a win.
        assertTrue("six count too", fiveAfter(new int[][] { { 7, 7 }, { 7, 8 }, { 7, 10 }, { 7, 11 }, { 7, 12 } }, 7, 9));
        assertFalse("four are not enough", fiveAfter(new int[][] { { 5, 0 }, { 5, 1 }, { 5, 2 } }, 5, 3));
        // Columns 16 to 19 of row 5 are only four stones; 6,0 comes next in memory but not on the
        // board.
        assertFalse("no line across the edge", fiveAfter(new int[][] { { 5, 17 }, { 5, 18 }, { 5, 19 }, { 6, 0 } }, 5, 16));
        assertFalse("a bend is no line", fiveAfter(new int[][] { { 5, 5 }, { 5, 6 }, { 6, 7 }, { 6, 8 } }, 5, 7));
        int[][] g = grid(new int[][] { { 5, 0 }, { 5, 1 }, { 5, 2 }, { 5, 3 } });
        g[5][2] = CaroBoard.THEIRS;
        assertFalse("an opponent's stone breaks the line", CaroBoard.fiveInRow(g, 5, 4, CaroBoard.MINE));
        assertFalse("the other player's line does not count", CaroBoard.fiveInRow(grid(new int[][] { { 5, 0 }, { 5, 1 }, { 5, 2 }, { 5, 3 } }), 5, 4, CaroBoard.THEIRS));
    }

    static int[][] grid(int[][] mine) {
        // Filled with EMPTY explicitly instead of relying on Java's zero default.
        int[][] g = new int[CaroBoard.SIZE][CaroBoard.SIZE];
        for (int r = 0; r < g.length; r++) {
            Arrays.fill(g[r], CaroBoard.EMPTY);
        }
        for (int i = 0; i < mine.length; i++) {
            g[mine[i][0]][mine[i][1]] = CaroBoard.MINE;
        }
        return g;
    }

    static boolean fiveAfter(int[][] mine, int row, int col) {
        // The played cell is not marked in the grid, so these checks pass only if fiveInRow counts
        // that cell as the player's own stone.
        return CaroBoard.fiveInRow(grid(mine), row, col, CaroBoard.MINE);
    }

    /** demo joins the table, then the opponent. */
    void seat(int t) throws Exception {
        // Set first, so atTable addresses the new table.
        table = t;
        Display2.closeDialog();
        NetworkClient.getInstance().joinTable(ROOM, t);
        waitUntil("caro table shown", () -> Display2.currentScreen == ContextRef.current() && ContextRef.current().table == t);
        // The opponent logs in, picks theme 3, enters ROOM and joins table t; it waits for each
        // reply before it sends the next request.
        opp = new TestClient(server.port());
        TestClient.Frame login = opp.login("test", "test");
        assertEquals(100, login.code);
        oppId = login.in.readInt();
        opp.send(102, new Bytes().b(3).done());
        opp.next(105);
        opp.send(103, new Bytes().b(ROOM).done());
        opp.next(106);
        opp.send(8, new Bytes().b(ROOM).b(t).utf("").done());
        opp.next(8);
        // Seat 1 on the client holds the opponent once its join has arrived.
        waitUntil("opponent seated", () -> ((Player2) ContextRef.current().players.elementAt(1)).id == oppId);
    }

    /** Seats both (a new opponent when the table changes) and readies both; returns the opponent's 20. */
    TestClient.Frame startMatch(int t) throws Exception {
        // A fresh opponent per match, so frames left over from an earlier table are not read.
        if (opp != null) {
            opp.close();
        }
        seat(t);
        return readyBoth();
    }

    TestClient.Frame readyBoth() throws Exception {
        key(Canvas.FIRE); // Sẵn sàng
        // Demo's ready must be recorded and its dialog closed before the opponent readies, so the
        // opponent's ready is the one that starts the match.
        waitUntil("ready", () -> GameMidlet.localPlayer.ready && Display2.currentDialog == null);
        opp.send(16, atTable().bool(true).done());
        waitUntil("match shown", () -> Display2.currentScreen == BattleScreen.getInstance() && BattleScreen.getInstance().active);
        TestClient.Frame start = opp.next(20);
        start.in.skipBytes(2);
        return start;
    }

    /** demo moves the cursor there with the arrow keys and plays; the server relays the move. */
    void play(int row, int col) throws Exception {
        BattleScreen battle = BattleScreen.getInstance();
        moveTo(row, col);
        key(Canvas.FIRE);
        // The relayed move carries the mover, the row, the column, then the player who moves next.
        DataInputStream move = skip(opp.next(21), 2);
        assertEquals(demoId, move.readInt());
        assertEquals(row, move.readByte());
        assertEquals(col, move.readByte());
        assertEquals(oppId, move.readInt());
        waitUntil("own stone", () -> battle.board[row][col] == CaroBoard.MINE);
    }

    /** The arrow keys bring the cursor to the cell, where demo may then play. */
    static void moveTo(int row, int col) throws Exception {
        BattleScreen battle = BattleScreen.getInstance();
        // Rows first, then columns; the cursor is reread after every press, so a press that did
        // not move it is simply repeated.
        while (battle.cursorRow != row) {
            key(battle.cursorRow < row ? Canvas.DOWN : Canvas.UP);
        }
        while (battle.cursorCol != col) {
            key(battle.cursorCol < col ? Canvas.RIGHT : Canvas.LEFT);
        }
        waitUntil("may play", () -> CaroBoard.canPlay);
    }

    void opponentPlays(int row, int col) throws Exception {
        opp.send(21, atTable().b(row).b(col).done());
        // Consumes the relay of the opponent's own move, so later next(21) calls read demo's
        // moves.
        opp.next(21);
        waitUntil("opponent's stone", () -> BattleScreen.getInstance().board[row][col] == CaroBoard.THEIRS && !CaroBoard.opponentTurn);
    }

    static void openMatchMenu() throws Exception {
        Emulator.press(-6); // Menu
        waitUntil("match menu", () -> Display2.menu.visible);
    }

    static void key(int gameAction) throws Exception {
        Lobby.key(gameAction);
        // The pause lets the frame loop handle the key before the next press.
        Thread.sleep(60);
    }

    Bytes atTable() {
        return new Bytes().b(ROOM).b(table);
    }

    static int shownGold() {
        return GameMidlet.localPlayer.balances[NetworkClient.goldIndex];
    }

    static DataInputStream skip(TestClient.Frame f, int bytes) throws Exception {
        f.in.skipBytes(bytes);
        return f.in;
    }

    static String lastLog() {
        Vector log = ContextRef.current().messages;
        return log.isEmpty() ? null : (String) log.lastElement();
    }

    static void waitForText(String text) throws Exception {
        waitUntil("notice \"" + text + "\"", () -> Lobby.shownText().indexOf(text) >= 0);
    }

    static void waitUntil(String what, Emulator.Condition c) throws Exception {
        // Up to three rounds of Emulator.waitFor, each polling 100 times at 50 ms, so the
        // condition gets about 15 seconds; the failure message names the screen and the notice
        // shown.
        for (int i = 0; i < 3 && !c.holds(); i++) {
            Emulator.waitFor(c);
        }
        assertTrue(what + " (screen " + Display2.currentScreen + ", notice: " + Lobby.shownText() + ")", c.holds());
    }
}
