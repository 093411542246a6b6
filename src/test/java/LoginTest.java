import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Logging in from the server list against the stand-in server, and the wheel menu it opens.
 */
public class LoginTest {

    static StandInServer server;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        // Port 0 lets the server take a free port, read back with server.port().
        server = StandInServer.start(0);
        Lobby.start();
    }

    @AfterClass
    public static void stopServer() {
        Connection.getInstance().close();
        server.stop();
    }

    @Test
    public void noServerShowsTheFailureAndTheListStaysUsable() throws Exception {
        // A socket bound and closed at once gives a port with nothing listening.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        Lobby.pressChoose(port, "demo", "demo");
        Lobby.waitForMessage("Không thể kết nối");
        Lobby.key(Canvas.FIRE);
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == null;
            }
        });
        // After the failure the game is back on the same server list object.
        assertSame(Lobby.list, Display2.currentScreen);
    }

    @Test
    public void wrongPasswordIsRefusedThenTheRightOneOpensTheWheel() throws Exception {
        Lobby.pressChoose(server.port(), "demo", "sai");
        Lobby.waitForMessage("Sai mật khẩu");
        assertSame(Lobby.list, Display2.currentScreen);
        Lobby.key(Canvas.FIRE);
        // the socket stays up: "Chọn" logs in again over it
        Lobby.list.password = "demo";
        // The account is typed as Demo, yet the player name asserted below is demo.
        Display2.account = "Demo";
        // -6 is the left soft key, as in Lobby.softKey, here pressing Chọn again.
        Emulator.press(-6);
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen == Display2.mainMenu;
            }
        });
        assertEquals("demo", GameMidlet.localPlayer.name);
        assertEquals(server.account("demo").id, GameMidlet.localPlayer.id);
        assertEquals(50000000, GameMidlet.localPlayer.balances[NetworkClient.goldIndex]);
        assertTrue(server.account("demo").online());
    }

    @Test
    public void unknownNameOffersSmsRegistrationWhichStaysUnpaid() throws Exception {
        Lobby.pressChoose(server.port(), "nguoimoi", "x");
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == Display2.inputDialog;
            }
        });
        // The input dialog comes prefilled with the unknown name.
        assertEquals("nguoimoi", Display2.inputDialog.input.getText());
        Emulator.press(-6);
        Lobby.waitForMessage("Không thể gởi tin nhắn đăng ký");
        // The SMS text is recorded in the server's billing log, and no account is made for the
        // name.
        assertEquals("110 GAME DK nguoimoi 8085", server.billing.lastElement());
        assertEquals(null, server.account("nguoimoi"));
    }

    @Test
    public void wheelTurnsOpensEachItemAndAsksBeforeExit() throws Exception {
        Lobby.logIn(server.port(), "test", "test");
        // The wheel order matches the game index: each item sets RoomListScreen.theme to its index
        // and the AppState handler to ActionContext.handlerOf of it.
        String[] games = { "TÚ LƠ KHƠ", "HOLLA", "XÌ TỐ", "CARÔ", "CỜ TƯỚNG" };
        for (int game = 0; game < games.length; game++) {
            Lobby.wheel(games[game]);
            Lobby.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return Display2.currentScreen == RoomListScreen.getInstance() && Display2.currentDialog == null;
                }
            });
            assertEquals(game, RoomListScreen.theme);
            assertSame(ActionContext.handlerOf(game), AppState.getInstance().handler);
            // "Đóng" goes back to the wheel
            Emulator.press(-7);
            Lobby.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return Display2.currentScreen == Display2.mainMenu;
                }
            });
        }
        Lobby.wheel("BẠN BÈ");
        Lobby.waitForScreen(FriendPanel.getInstance());
        Lobby.wheel("BẢN THÂN");
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentScreen instanceof PlayerInfoScreen;
            }
        });
        Lobby.wheel("CẤU HÌNH");
        Lobby.waitForScreen(Display2.settings);
        Lobby.wheel("TIN NHẮN");
        Lobby.waitForScreen(Display2.messages);
        Lobby.wheel("NẠP TIỀN");
        Lobby.waitForMessage("Oncash hay từ SMS");
        // The top-up notice is closed directly rather than by a key.
        Display2.closeDialog();
        // "Thoát" asks first; "Không" stays
        Emulator.press(-7);
        Lobby.waitForMessage("Bạn có muốn thoát?");
        // The right soft key answers Không, keeping the wheel.
        Emulator.press(-7);
        Lobby.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == null;
            }
        });
        assertSame(Display2.mainMenu, Display2.currentScreen);
    }
}
