/*
 * These tests drive the wheel-menu account screens of a logged-in client against a StandInServer
 * started once for the class. Each test presses keys and soft keys through Lobby and then waits on
 * conditions until the UI or the server reaches the expected state. All tests share one session
 * and the same server accounts, so a friend added or a profile saved stays for the tests that run
 * later, and JUnit fixes no order among them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The account jobs of the wheel menu against the stand-in server, logged in as demo: profile,
 * friends, top-up, and the message board with the send-to-friends form.
 */
public class AccountTest {

    static StandInServer server;

    @BeforeClass
    public static void logIn() throws Exception {
        // The login uses the port read back from server.port(), not the argument passed here.
        server = StandInServer.start(0);
        Lobby.start();
        Lobby.logIn(server.port(), "demo", "demo");
    }

    @AfterClass
    public static void stopServer() {
        // The shared connection is closed first, then the server that every test used is stopped.
        Connection.getInstance().close();
        server.stop();
    }

    /**
     * Starts from the main menu, asks the server for the profile, and returns only once the
     * profile screen is current and no dialog is open.
     */
    private static PlayerInfoScreen openProfile() throws Exception {
        Display2.mainMenu.show();
        NetworkClient.getInstance().requestProfile();
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen instanceof PlayerInfoScreen && Display2.currentDialog == null;
            }
        });
        return (PlayerInfoScreen) Display2.currentScreen;
    }

    /**
     * Moves the highlight one key press at a time, DOWN while above the row and UP while below it,
     * until selected equals row, then presses the edit soft key.
     */
    private static void edit(PlayerInfoScreen screen, int row) throws Exception {
        while (screen.selected != row) {
            Lobby.key(screen.selected < row ? Canvas.DOWN : Canvas.UP);
        }
        Lobby.softKey("Sửa đổi");
    }

    @Test
    public void profileIsSentOnlyWhenEditedAndComesBackSaved() throws Exception {
        final PlayerInfoScreen screen = openProfile();
        assertEquals("Người Chơi Thử", screen.info.fullName);
        // the avatar comes from the server
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return RecordStorage.getAvatar(GameMidlet.localPlayer.avatarId).image != null;
            }
        });
        // closed unedited, nothing is sent: a change made on the server meanwhile stays
        server.account("demo").fullName = "Đổi trên máy chủ";
        Lobby.softKey("Đóng");
        assertEquals("Đổi trên máy chủ", openProfile().info.fullName);

        // Rows 2 to 6 map to fullName, gender, birthYear, address and idNumber. For example, row 3
        // chosen as "Nữ" comes back as gender 2.
        edit(screen, 2);
        Lobby.enter("Trần Văn A");
        edit(screen, 3);
        Lobby.chooseMenu("Nữ");
        edit(screen, 4);
        Lobby.enter("1925");
        // out of range: the dialog stays and the year is not taken
        Thread.sleep(200);
        assertTrue(Display2.currentDialog == Display2.inputDialog);
        assertEquals(1990, screen.info.birthYear);
        Lobby.enter("1985");
        edit(screen, 5);
        Lobby.enter("Đà Nẵng");
        edit(screen, 6);
        Lobby.enter("012345678");
        Lobby.softKey("Đóng");
        Lobby.waitForScreen(Display2.mainMenu);

        // The profile is read again from the server, so these checks see the saved values and not
        // the screen's own copy.
        PlayerInfo saved = openProfile().info;
        assertEquals("Trần Văn A", saved.fullName);
        assertEquals(2, saved.gender);
        assertEquals(1985, saved.birthYear);
        assertEquals("Đà Nẵng", saved.address);
        assertEquals("012345678", saved.idNumber);
        Lobby.softKey("Đóng");
    }

    @Test
    public void friendsPageAndAddByNameRefusingUnknownNames() throws Exception {
        final FriendPanel panel = FriendPanel.getInstance();
        Display2.mainMenu.show();
        NetworkClient.getInstance().requestFriendList();
        Lobby.waitForScreen(panel);
        // The first page holds 8 players and RIGHT shows page 1 with one, so the list starts with
        // nine friends.
        assertEquals(8, LobbyTest.players(panel).size());
        Lobby.key(Canvas.RIGHT);
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return panel.page == 1 && LobbyTest.players(panel).size() == 1 && Display2.currentDialog == null;
            }
        });
        assertEquals("lan", ((Player2) LobbyTest.players(panel).elementAt(0)).name);

        Lobby.softKey("Thêm bạn");
        // An unknown name only brings up the refusal, which FIRE dismisses. "Nam" typed with a
        // capital comes back as "nam" in the message and in the list.
        Lobby.enter("khongco");
        Lobby.waitForMessage("Không có người chơi tên khongco");
        Lobby.key(Canvas.FIRE);
        Lobby.softKey("Thêm bạn");
        Lobby.enter("Nam");
        Lobby.waitForMessage("Đã thêm nam");
        assertEquals("the list shows the new friend", "nam", ((Player2) LobbyTest.players(panel).lastElement()).name);
        Lobby.key(Canvas.FIRE);
        assertTrue(server.account("demo").friends.contains(server.account("nam")));
        Lobby.softKey("Đóng");
        Lobby.waitForScreen(Display2.mainMenu);
    }

    @Test
    public void topUpBySmsAndByCardReachesTheServerAndStaysUnpaid() throws Exception {
        // Gold is recorded first, so that neither top-up path changes it by the end.
        int gold = server.account("demo").gold;
        Lobby.wheel("NẠP TIỀN");
        Lobby.waitForMessage("Oncash hay từ SMS");
        // This key takes the SMS path, which opens ChargeScreen. The key pressed later takes the
        // card path.
        Emulator.press(-6);
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen instanceof ChargeScreen;
            }
        });
        Lobby.softKey("Chọn");
        Lobby.waitForMessage("Bạn đồng ý?");
        Emulator.press(-6);
        Lobby.waitForMessage("chưa được cộng tiền");
        // The SMS the server recorded starts with "111 " and carries the account name.
        String sms = (String) server.billing.lastElement();
        assertTrue(sms, sms.startsWith("111 ") && sms.indexOf("demo") > 0);
        Lobby.key(Canvas.FIRE);
        Lobby.softKey("Đóng");

        Lobby.wheel("NẠP TIỀN");
        Lobby.waitForMessage("Oncash hay từ SMS");
        Emulator.press(-7);
        Lobby.enter("12345");
        Lobby.enter("999");
        Lobby.waitForMessage("Thẻ Oncash chưa được thanh toán");
        // The two typed card values follow "112" in the order they were entered.
        assertEquals("112 12345 999", server.billing.lastElement());
        Lobby.key(Canvas.FIRE);
        assertEquals(gold, server.account("demo").gold);
        assertEquals(gold, GameMidlet.localPlayer.balances[NetworkClient.goldIndex]);
    }

    @Test
    public void messageBoardKeepsNoticesAndTheSendToFriendsFormGoesBack() throws Exception {
        NetworkClient.getInstance().addFriend("ai_do");
        Lobby.waitForMessage("Không có người chơi tên ai_do");
        Lobby.key(Canvas.FIRE);
        Lobby.wheel("TIN NHẮN");
        Lobby.waitForScreen(Display2.messages);
        // The board's private static lines vector is read by reflection. The refusal is kept there
        // with a trailing period.
        Field lines = MessageBoard.class.getDeclaredField("lines");
        lines.setAccessible(true);
        Vector board = (Vector) lines.get(null);
        assertEquals("Không có người chơi tên ai_do.", board.lastElement());
        Lobby.softKey("Đóng");
        Lobby.waitForScreen(Display2.mainMenu);

        // "Menu" opens the phone's form for an SMS to a friend; Back returns to the game
        Lobby.softKey("Menu");
        final Display display = Display.getDisplay(GameMidlet.instance);
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return display.getCurrent() instanceof Form;
            }
        });
        Form form = (Form) display.getCurrent();
        assertEquals(2, form.size());
        // The Displayable class on this classpath has private getters, which are used to find the
        // Back command and to call the form's listener directly. That listener returns to
        // GameMidlet.canvas on every command.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        listener.setAccessible(true);
        commands.setAccessible(true);
        Command back = null;
        Vector list = (Vector) commands.invoke(form);
        for (int i = 0; i < list.size(); i++) {
            if (((Command) list.elementAt(i)).getCommandType() == Command.BACK) {
                back = (Command) list.elementAt(i);
            }
        }
        assertNotNull(back);
        ((CommandListener) listener.invoke(form)).commandAction(back, form);
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return display.getCurrent() == GameMidlet.canvas;
            }
        });
    }
}
