import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The caro table (issue 7), two players at one table of the stand-in server: "demo" in the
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
        Emulator.start();
        ServerListScreen list = (ServerListScreen) Display2.currentScreen;
        list.servers.removeAllElements();
        list.servers.addElement(new ServerInfo("localhost:" + server.port(), "Thử", 0));
        Display2.account = "demo";
        list.password = "demo";
        Emulator.press(-6);
        demoId = server.account("demo").id;
        waitUntil("logged in", new Emulator.Condition() {
            public boolean holds() {
                return GameMidlet.localPlayer != null && GameMidlet.localPlayer.id == demoId && Display2.currentDialog == null;
            }
        });
        RoomListScreen.theme = 3;
        NetworkClient.getInstance().requestRoomList(3);
        waitUntil("caro handler", new Emulator.Condition() {
            public boolean holds() {
                return AppState.getInstance().handler == RoomPacketHandler.instance;
            }
        });
        NetworkClient.getInstance().joinRoom(ROOM);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void opponentGoes() {
        CaroMatches.turnSeconds = 30;
        Display2.closeDialog();
        Display2.menu.visible = false;
        if (opp != null) {
            opp.close();
        }
    }

    // ---- the jobs ----

    @Test
    public void bothReadyStartsWithFirstPlayersTurnAndTimer() throws Exception {
        TestClient.Frame start = startMatch(0);
        assertEquals(30, start.in.readByte());
        assertEquals(demoId, start.in.readInt());
        BattleScreen battle = BattleScreen.getInstance();
        assertEquals(demoId, field(battle, "turnPlayerId"));
        assertTrue(field(battle, "deadline") > System.currentTimeMillis() + 20000);
        waitUntil("first player may play", new Emulator.Condition() {
            public boolean holds() {
                return CaroBoard.canPlay;
            }
        });
        assertEquals(ContextRef.current().players, battle.messages);
        assertEquals("test", battle.getPlayerName(oppId));
    }

    @Test
    public void movesGoToBothBoardsInTurnAndNotOutOfTurn() throws Exception {
        startMatch(1);
        final BattleScreen battle = BattleScreen.getInstance();
        play(9, 11);
        assertEquals(CaroBoard.MINE, battle.board[9][11]);
        assertFalse(CaroBoard.canPlay);
        key(Canvas.FIRE);
        java.lang.reflect.Field board = BattleScreen.class.getDeclaredField("battle");
        board.setAccessible(true);
        assertNull("no cell to send", ((CaroBoard) board.get(null)).selectedCell);
        assertNull("a second move before the opponent's is not sent", opp.poll(21, 600));

        opp.send(21, new Bytes().b(ROOM).b(table).b(3).b(4).done());
        waitUntil("opponent's stone", new Emulator.Condition() {
            public boolean holds() {
                return battle.board[3][4] == CaroBoard.THEIRS && !CaroBoard.opponentTurn;
            }
        });
        TestClient.Frame echo = opp.next(21);
        assertEquals(oppId, skip(echo, 2).readInt());
        opp.send(21, new Bytes().b(ROOM).b(table).b(5).b(5).done());
        assertNull("the server drops a move out of turn", opp.poll(21, 600));
        assertEquals(CaroBoard.EMPTY, battle.board[5][5]);
    }

    @Test
    public void fiveInARowWinsOnBothScreensAndTheTableWaitsAgain() throws Exception {
        startMatch(2);
        BattleScreen battle = BattleScreen.getInstance();
        int demoGold = server.account("demo").gold;
        for (int c = 10; c < 14; c++) {
            play(10, c);
            opponentPlays(0, c);
        }
        moveTo(10, 14);
        key(Canvas.FIRE);
        assertEquals(oppId, skip(opp.next(27), 2).readInt());
        java.io.DataInputStream win = skip(opp.next(22), 2);
        assertEquals(demoId, win.readInt());
        assertEquals(10, win.readByte());
        assertEquals(14, win.readByte());
        waitForText("demo đã chiến thắng");
        assertEquals(CaroBoard.MINE, battle.board[10][14]);
        assertEquals(demoGold + 5000, server.account("demo").gold);
        assertEquals(server.account("demo").gold, GameMidlet.localPlayer.balances[NetworkClient.goldIndex]);

        key(Canvas.FIRE); // closes the notice
        key(Canvas.FIRE); // OK: back to the table
        waitUntil("back at the waiting table", new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == ContextRef.current();
            }
        });
        assertEquals("Sẵn sàng", ContextRef.current().centerCommand.label);
        assertFalse(server.table(3, ROOM, table).playing);
    }

    @Test
    public void drawOfferAccepted() throws Exception {
        startMatch(3);
        opp.send(24, new Bytes().b(ROOM).b(table).bool(true).done());
        waitForText("Đối thủ xin hòa");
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
        key(Canvas.FIRE); // Xin hòa
        opp.next(24);
        opp.send(24, new Bytes().b(ROOM).b(table).bool(false).done());
        waitForText("Đối thủ không đồng ý");
        assertTrue(server.table(3, ROOM, table).playing);
    }

    @Test
    public void turnThatTimesOutLoses() throws Exception {
        CaroMatches.turnSeconds = 1;
        int demoGold = server.account("demo").gold;
        startMatch(5);
        assertEquals(demoId, skip(opp.next(23), 2).readInt());
        opp.next(37);
        waitForText("Bạn thua do hết giờ");
        assertEquals(demoGold - 5000, server.account("demo").gold);
        waitUntil("balance from the result items", new Emulator.Condition() {
            public boolean holds() {
                return GameMidlet.localPlayer.balances[NetworkClient.goldIndex] == server.account("demo").gold;
            }
        });
    }

    @Test
    public void opponentLeavingMidMatchGivesTheWin() throws Exception {
        startMatch(6);
        final int demoGold = server.account("demo").gold;
        opp.send(14, new Bytes().b(ROOM).b(table).done());
        waitForText("Đối thủ thoát ngang khỏi bàn. Bạn giành chiến thắng");
        waitUntil("balance after the opponent left", new Emulator.Condition() {
            public boolean holds() {
                return GameMidlet.localPlayer.balances[NetworkClient.goldIndex] == demoGold + 5000;
            }
        });
        assertEquals(demoGold + 5000, server.account("demo").gold);
        assertEquals(-1, ((Player2) ContextRef.current().players.elementAt(1)).id);
    }

    @Test
    public void chatAtTheTableAndInTheMatchThenLeaveToTheTableList() throws Exception {
        seat(7);
        opp.send(9, new Bytes().b(ROOM).b(table).utf("chào").done());
        waitUntil("chat at the table", new Emulator.Condition() {
            public boolean holds() {
                return "test: chào".equals(lastLog());
            }
        });
        ContextRef.current().sendChat("chào bạn");
        assertEquals("chào bạn", skip(opp.next(9), 6).readUTF());

        readyBoth();
        openMatchMenu();
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        key(Canvas.FIRE); // Tin nhắn
        waitUntil("message board", new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == Display2.messages;
            }
        });
        Display2.messages.leftCommand.action.execute(); // Viết
        Display2.inputDialog.layout.setText("gg");
        Display2.messages.leftCommand.action.execute();
        assertEquals("gg", skip(opp.next(9), 6).readUTF());
        opp.send(9, new Bytes().b(ROOM).b(table).utf("gg wp").done());
        waitUntil("chat in the match", new Emulator.Condition() {
            public boolean holds() {
                return "test: gg wp".equals(lastLog()) && BattleScreen.getInstance().messageTimer > 0;
            }
        });
        Display2.messages.rightCommand.action.execute(); // Đóng: back to the match

        int oppGold = server.account("test").gold;
        openMatchMenu();
        key(Canvas.UP); // wraps to the last item
        key(Canvas.FIRE); // Thoát ngang
        java.io.DataInputStream left = opp.next(14).in;
        assertEquals(demoId, left.readInt());
        assertEquals("the one who stays wins", oppGold + 5000, left.readInt());
        waitUntil("back at the table list", new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == RoomListData.getInstance() && Display2.currentDialog == null;
            }
        });
    }

    // ---- the five-in-a-row check ----

    @Test
    public void fiveInARowCheck() {
        assertTrue("across, at the edge", fiveAfter(new int[][] { { 5, 0 }, { 5, 1 }, { 5, 2 }, { 5, 3 } }, 5, 4));
        assertTrue("down, filling the middle", fiveAfter(new int[][] { { 10, 19 }, { 11, 19 }, { 13, 19 }, { 14, 19 } }, 12, 19));
        assertTrue("diagonal down", fiveAfter(new int[][] { { 0, 0 }, { 1, 1 }, { 2, 2 }, { 3, 3 } }, 4, 4));
        assertTrue("diagonal up", fiveAfter(new int[][] { { 19, 0 }, { 18, 1 }, { 17, 2 }, { 16, 3 } }, 15, 4));
        assertTrue("six count too", fiveAfter(new int[][] { { 7, 7 }, { 7, 8 }, { 7, 10 }, { 7, 11 }, { 7, 12 } }, 7, 9));
        assertFalse("four are not enough", fiveAfter(new int[][] { { 5, 0 }, { 5, 1 }, { 5, 2 } }, 5, 3));
        assertFalse("no line across the edge", fiveAfter(new int[][] { { 5, 17 }, { 5, 18 }, { 5, 19 }, { 6, 0 } }, 5, 16));
        assertFalse("a bend is no line", fiveAfter(new int[][] { { 5, 5 }, { 5, 6 }, { 6, 7 }, { 6, 8 } }, 5, 7));
        int[][] g = grid(new int[][] { { 5, 0 }, { 5, 1 }, { 5, 2 }, { 5, 3 } });
        g[5][2] = CaroBoard.THEIRS;
        assertFalse("an opponent's stone breaks the line", CaroBoard.fiveInRow(g, 5, 4, CaroBoard.MINE));
        assertFalse("the other player's line does not count", CaroBoard.fiveInRow(grid(new int[][] { { 5, 0 }, { 5, 1 }, { 5, 2 }, { 5, 3 } }), 5, 4, CaroBoard.THEIRS));
    }

    static int[][] grid(int[][] mine) {
        int[][] g = new int[CaroBoard.SIZE][CaroBoard.SIZE];
        for (int r = 0; r < g.length; r++) {
            java.util.Arrays.fill(g[r], CaroBoard.EMPTY);
        }
        for (int i = 0; i < mine.length; i++) {
            g[mine[i][0]][mine[i][1]] = CaroBoard.MINE;
        }
        return g;
    }

    static boolean fiveAfter(int[][] mine, int row, int col) {
        return CaroBoard.fiveInRow(grid(mine), row, col, CaroBoard.MINE);
    }

    // ---- helpers ----

    /** demo joins the table, then the opponent. */
    void seat(final int t) throws Exception {
        table = t;
        Display2.closeDialog();
        NetworkClient.getInstance().joinTable(ROOM, t);
        waitUntil("caro table shown", new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == ContextRef.current() && ContextRef.current().seatId == t;
            }
        });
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
        waitUntil("opponent seated", new Emulator.Condition() {
            public boolean holds() {
                return ((Player2) ContextRef.current().players.elementAt(1)).id == oppId;
            }
        });
    }

    /** Seats both (a new opponent when the table changes) and readies both; returns the opponent's 20. */
    TestClient.Frame startMatch(int t) throws Exception {
        if (opp != null) {
            opp.close();
        }
        seat(t);
        return readyBoth();
    }

    TestClient.Frame readyBoth() throws Exception {
        key(Canvas.FIRE); // Sẵn sàng
        waitUntil("ready", new Emulator.Condition() {
            public boolean holds() {
                return GameMidlet.localPlayer.ready && Display2.currentDialog == null;
            }
        });
        opp.send(16, new Bytes().b(ROOM).b(table).bool(true).done());
        waitUntil("match shown", new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == BattleScreen.getInstance() && BattleScreen.getInstance().active;
            }
        });
        TestClient.Frame start = opp.next(20);
        start.in.skipBytes(2);
        return start;
    }

    /** demo moves the cursor there with the arrow keys and plays; the server relays the move. */
    void play(final int row, final int col) throws Exception {
        final BattleScreen battle = BattleScreen.getInstance();
        moveTo(row, col);
        key(Canvas.FIRE);
        java.io.DataInputStream move = skip(opp.next(21), 2);
        assertEquals(demoId, move.readInt());
        assertEquals(row, move.readByte());
        assertEquals(col, move.readByte());
        assertEquals(oppId, move.readInt());
        waitUntil("own stone", new Emulator.Condition() {
            public boolean holds() {
                return battle.board[row][col] == CaroBoard.MINE;
            }
        });
    }

    /** The arrow keys bring the cursor to the cell, where demo may then play. */
    static void moveTo(int row, int col) throws Exception {
        BattleScreen battle = BattleScreen.getInstance();
        while (battle.cursorRow != row) {
            key(battle.cursorRow < row ? Canvas.DOWN : Canvas.UP);
        }
        while (battle.cursorCol != col) {
            key(battle.cursorCol < col ? Canvas.RIGHT : Canvas.LEFT);
        }
        waitUntil("may play", new Emulator.Condition() {
            public boolean holds() {
                return CaroBoard.canPlay;
            }
        });
    }

    void opponentPlays(final int row, final int col) throws Exception {
        opp.send(21, new Bytes().b(ROOM).b(table).b(row).b(col).done());
        opp.next(21);
        waitUntil("opponent's stone", new Emulator.Condition() {
            public boolean holds() {
                return BattleScreen.getInstance().board[row][col] == CaroBoard.THEIRS && !CaroBoard.opponentTurn;
            }
        });
    }

    static void openMatchMenu() throws Exception {
        Emulator.press(-6); // Menu
        waitUntil("match menu", new Emulator.Condition() {
            public boolean holds() {
                return Display2.menu.visible;
            }
        });
    }

    static void key(int gameAction) throws Exception {
        Emulator.press(GameMidlet.gameData.getKeyCode(gameAction));
        Thread.sleep(60);
    }

    static java.io.DataInputStream skip(TestClient.Frame f, int bytes) throws Exception {
        f.in.skipBytes(bytes);
        return f.in;
    }

    static long field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(o)).longValue();
    }

    static String lastLog() {
        java.util.Vector log = ContextRef.current().messages;
        return log.isEmpty() ? null : (String) log.lastElement();
    }

    static String boxText() {
        try {
            java.lang.reflect.Field f = MessageBox.class.getDeclaredField("lines");
            f.setAccessible(true);
            String[] lines = (String[]) f.get(Display2.messageBox);
            StringBuffer s = new StringBuffer();
            for (int i = 0; lines != null && i < lines.length; i++) {
                s.append(i > 0 ? " " : "").append(lines[i]);
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void waitForText(final String text) throws Exception {
        waitUntil("notice \"" + text + "\"", new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == Display2.messageBox && boxText().indexOf(text) >= 0;
            }
        });
    }

    static void waitUntil(String what, Emulator.Condition c) throws Exception {
        for (int i = 0; i < 3 && !c.holds(); i++) {
            Emulator.waitFor(c);
        }
        assertTrue(what + (Display2.currentDialog == Display2.messageBox ? " (notice: " + boxText() + ")" : ""), c.holds());
    }
}
