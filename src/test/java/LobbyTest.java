import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rooms, tables and the lists of the room menu, with the game logged in as demo and a socket
 * client logged in as test, both on the stand-in server.
 */
public class LobbyTest {

    /**
     * Started once for the class; the tests read its rooms, tables and accounts back to check what
     * the game sent.
     */
    static StandInServer server;
    /**
     * The socket player test, logged in for the whole class; the password test has it take a table
     * that the game then joins.
     */
    static TestClient other;

    @BeforeClass
    public static void logIn() throws Exception {
        server = StandInServer.start(0);
        Lobby.start();
        Lobby.logIn(server.port(), "demo", "demo");
        other = new TestClient(server.port());
        assertEquals(100, other.login("test", "test").code);
    }

    @AfterClass
    public static void stopServer() {
        // The client and the game's socket are closed before the server that both talk to.
        other.close();
        Connection.getInstance().close();
        server.stop();
    }

    /** The HOLLA room list, then room 0's table list. */
    private static void enterHollaRoom() throws Exception {
        // The theme and the request both name game 1, HOLLA; Vào enters the selected room, and
        // waiting for all 8 tables keeps callers from reading a table list that is still being
        // filled.
        RoomListScreen.theme = 1;
        NetworkClient.getInstance().requestRoomList(1);
        Lobby.waitForScreen(RoomListScreen.getInstance());
        Lobby.softKey("Vào");
        Lobby.waitForScreen(RoomListData.getInstance());
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return DeckManager.getInstance().tables.size() == 8;
            }
        });
    }

    @Test
    public void roomListGroupsTiersAndItsMenuOpensAchievementsTopsAndFriends() throws Exception {
        // Game 0, TÚ LƠ KHƠ, is used here; its room list is waited on with no dialog before its
        // rows are read.
        RoomListScreen.theme = 0;
        NetworkClient.getInstance().requestRoomList(0);
        final RoomListScreen rooms = RoomListScreen.getInstance();
        Lobby.waitForScreen(rooms);
        // three tiers of 3, 2 and 2 rooms, each after its header row (id -1)
        int[] ids = { -1, 0, 1, 2, -1, 3, 4, -1, 5, 6 };
        int[] tiers = { 0, 0, 0, 0, 1, 1, 1, 2, 2, 2 };
        assertEquals(ids.length, rooms.rooms.size());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], ((CardType) rooms.rooms.elementAt(i)).id);
            assertEquals(tiers[i], ((CardType) rooms.rooms.elementAt(i)).tier);
        }
        // down three times skips the header of tier 1: room 3, whose tables are listed
        for (int i = 0; i < 3; i++) {
            Lobby.key(Canvas.DOWN);
        }
        Lobby.softKey("Vào");
        Lobby.waitForScreen(RoomListData.getInstance());
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return DeckManager.getInstance().tables.size() == 8;
            }
        });
        assertEquals(3, DeckManager.getInstance().roomId);
        assertEquals(2000000, ((TableSeat) DeckManager.getInstance().tables.elementAt(0)).bet);
        Lobby.softKey("Đóng");
        Lobby.waitForScreen(rooms);

        // The room list's Menu opens achievements, top scores, top gold and friends in turn, each
        // closing back to the room list.
        Lobby.softKey("Menu");
        Lobby.chooseMenu("Xem thành tích");
        Lobby.waitForMessage("TÚ LƠ KHƠ: thắng 0/0 ván.");
        // FIRE dismisses the achievements box first, since softKey waits for no dialog.
        Lobby.key(Canvas.FIRE);
        final FriendPanel panel = FriendPanel.getInstance();
        Lobby.softKey("Menu");
        Lobby.chooseMenu("Top cao thủ");
        Lobby.waitForScreen(panel);
        assertEquals(NetworkClient.LIST_TOP_SCORE, panel.listType);
        assertEquals("cuong", ((Player2) players(panel).elementAt(0)).name);
        assertEquals(8, players(panel).size());
        // RIGHT turns the top list to page 1, which holds 6 players; the wait also needs no dialog
        // up.
        Lobby.key(Canvas.RIGHT);
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return panel.page == 1 && players(panel).size() == 6 && Display2.currentDialog == null;
            }
        });
        Lobby.softKey("Đóng");
        Lobby.waitForScreen(rooms);
        Lobby.softKey("Menu");
        Lobby.chooseMenu("Top đại gia");
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == panel && panel.listType == NetworkClient.LIST_TOP_GOLD && players(panel).size() == 8;
            }
        });
        assertEquals("lan", ((Player2) players(panel).elementAt(0)).name);
        // The gold ranking puts lan first, with 60000000 in the gold slot of balances.
        assertEquals(60000000, ((Player2) players(panel).elementAt(0)).balances[NetworkClient.goldIndex]);
        Lobby.softKey("Đóng");
        Lobby.softKey("Menu");
        Lobby.chooseMenu("Bạn bè");
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == panel && panel.listType == NetworkClient.LIST_FRIENDS && Display2.currentDialog == null;
            }
        });
        assertEquals("test", ((Player2) players(panel).elementAt(0)).name);
        // The friend list shows test, logged in through other, with status 1.
        assertEquals(1, ((Player2) players(panel).elementAt(0)).status);
        Lobby.softKey("Đóng");
        // The first Đóng closes the friend panel, the second leaves the room list for the wheel.
        Lobby.softKey("Đóng");
        Lobby.waitForScreen(Display2.mainMenu);
    }

    @Test
    public void passwordTableRefusesAWrongOneAndTableEventsReachBothPlayers() throws Exception {
        // The socket client enters HOLLA room 0 and takes table 1 before the game looks, so the
        // game's list shows it with one player and locked; pw is the password the game enters
        // later.
        other.send(102, new Bytes().b(1).done());
        other.send(103, new Bytes().b(0).done());
        other.send(8, new Bytes().b(0).b(1).utf("").done());
        other.next(8);
        other.send(15, new Bytes().b(0).b(1).utf("pw").done());
        enterHollaRoom();
        TableSeat locked = (TableSeat) DeckManager.getInstance().tables.elementAt(1);
        assertEquals(1, locked.playerCount);
        assertTrue(locked.locked);
        Lobby.key(Canvas.DOWN);
        Lobby.softKey("Vào");
        // A wrong password brings a message box, and table 1 stays selected, so Vào asks again.
        Lobby.enter("sai");
        Lobby.waitForMessage("Sai mật khẩu bàn.");
        Lobby.key(Canvas.FIRE);
        Lobby.softKey("Vào");
        Lobby.enter("pw");
        final GameTableScreen table = GameTableScreen.getInstance();
        Lobby.waitForScreen(table);
        TestClient.Frame joined = other.next(12);
        // After the first byte come demo's id and name, telling the client that the game joined.
        joined.in.readByte();
        assertEquals(GameMidlet.localPlayer.id, joined.in.readInt());
        assertEquals("demo", joined.in.readUTF());
        assertTrue(names(table.players).indexOf("test") >= 0);

        other.send(19, new Bytes().b(0).b(1).i(20000).done());
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return table.bet == 20000;
            }
        });
        table.sendChat("xin chào");
        TestClient.Frame chat = other.next(9);
        assertEquals(0, chat.in.readByte());
        assertEquals(1, chat.in.readByte());
        assertEquals(GameMidlet.localPlayer.id, chat.in.readInt());
        assertEquals("xin chào", chat.in.readUTF());
        Lobby.softKey("Sẵn sàng");
        TestClient.Frame ready = other.next(16);
        assertEquals(GameMidlet.localPlayer.id, ready.in.readInt());
        assertTrue(ready.in.readBoolean());

        // the owner kicks demo: a notice, then back to the table list
        other.send(11, new Bytes().b(0).b(1).i(GameMidlet.localPlayer.id).done());
        Lobby.waitForMessage("Bạn bị kick");
        Lobby.key(Canvas.FIRE);
        Lobby.waitForScreen(RoomListData.getInstance());
        // After the kick only the client stays seated at the server's table 1.
        assertEquals(1, server.table(1, 0, 1).seatedCount());
        other.send(14, new Bytes().b(0).b(1).done());
    }

    @Test
    public void leavingAFreeTableReturnsToTheTableList() throws Exception {
        enterHollaRoom();
        // Two DOWNs pick table 2, which has no players, so demo becomes its owner.
        Lobby.key(Canvas.DOWN);
        Lobby.key(Canvas.DOWN);
        Lobby.softKey("Vào");
        Lobby.waitForScreen(GameTableScreen.getInstance());
        assertEquals(2, GameTableScreen.getInstance().table);
        assertEquals(server.account("demo").id, server.table(1, 0, 2).ownerId);
        Lobby.softKey("Menu");
        Lobby.chooseMenu("Rời bàn");
        // Leaving may first show a message box; the wait takes either, and the left soft key
        // answers the box.
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == RoomListData.getInstance() || Display2.currentDialog == Display2.messageBox;
            }
        });
        if (Display2.currentDialog == Display2.messageBox) {
            Emulator.press(-6);
        }
        Lobby.waitForScreen(RoomListData.getInstance());
        // The list is waited on until table 2 shows no players, so a list sent before the leave
        // cannot pass.
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return DeckManager.getInstance().tables.size() == 8
                        && ((TableSeat) DeckManager.getInstance().tables.elementAt(2)).playerCount == 0;
            }
        });
        assertEquals(0, server.table(1, 0, 2).seatedCount());
    }

    /**
     * Reads the panel's private players field, the list for the current page.
     */
    static Vector players(FriendPanel panel) {
        try {
            java.lang.reflect.Field f = FriendPanel.class.getDeclaredField("players");
            f.setAccessible(true);
            return (Vector) f.get(panel);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Names each followed by a space, so a test can look one up with indexOf.
     */
    private static String names(Vector players) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < players.size(); i++) {
            s.append(((Player2) players.elementAt(i)).name).append(' ');
        }
        return s.toString();
    }
}
