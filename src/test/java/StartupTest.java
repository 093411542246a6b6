import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start and the UI layer that every job runs through: the server list, key flags, soft keys,
 * the message box, the pop-up menu and the stored settings.
 */
public class StartupTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    @Before
    public void backToServerList() {
        Display2.currentDialog = null;
        Display2.menu.visible = false;
    }

    @Test
    public void startShowsServerListFullScreen() {
        assertEquals(240, Display2.screenWidth);
        assertEquals(320, Display2.screenHeight);
        assertTrue(Display2.currentScreen instanceof ServerListScreen);
        ServerListScreen list = (ServerListScreen) Display2.currentScreen;
        assertEquals("localhost:5000", ((ServerInfo) list.servers.elementAt(0)).address);
        assertEquals("Chọn", list.leftCommand.label);
    }

    @Test
    public void serverSelectionWrapsBothWays() throws Exception {
        final ServerListScreen list = (ServerListScreen) Display2.currentScreen;
        final java.lang.reflect.Field selected = ServerListScreen.class.getDeclaredField("selectedIndex");
        selected.setAccessible(true);
        if (list.servers.size() < 2) {
            list.servers.addElement(new ServerInfo("localhost:5001", "Bảo trì", -1));
        }
        Emulator.press(GameMidlet.gameData.getKeyCode(Canvas.UP));
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    return selected.getInt(list) == list.servers.size() - 1;
                } catch (IllegalAccessException e) {
                    return false;
                }
            }
        }));
        Emulator.press(GameMidlet.gameData.getKeyCode(Canvas.DOWN));
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    return selected.getInt(list) == 0;
                } catch (IllegalAccessException e) {
                    return false;
                }
            }
        }));
    }

    @Test
    public void arrowKeysSetFlagsThatTheScreenConsumes() throws Exception {
        final BaseScreen screen = Display2.currentScreen;
        final RecordingAction right = new RecordingAction();
        BaseScreen probe = new BaseScreen() {
            public void handleInput() {
                if (Display2.keys[6]) {
                    Display2.keys[6] = false;
                    right.execute();
                }
                super.handleInput();
            }
        };
        probe.show();
        try {
            Emulator.press(GameMidlet.gameData.getKeyCode(Canvas.RIGHT));
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return right.runs == 1;
                }
            }));
            assertFalse(Display2.keys[6]);
        } finally {
            screen.show();
        }
    }

    @Test
    public void softKeysRunTheBoundCommands() throws Exception {
        final BaseScreen screen = Display2.currentScreen;
        final RecordingAction left = new RecordingAction();
        final RecordingAction right = new RecordingAction();
        BaseScreen probe = new BaseScreen() {
        };
        probe.leftCommand = new MenuItem("Menu", left);
        probe.rightCommand = new MenuItem("Đóng", right);
        probe.show();
        try {
            Emulator.press(-7);
            assertTrue(Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return right.runs == 1;
                }
            }));
            assertEquals(0, left.runs);
            assertFalse(Display2.keys[Display2.KEY_RIGHT_SOFT]);
        } finally {
            screen.show();
        }
    }

    @Test
    public void messageBoxOkRunsItsActionAndCloses() throws Exception {
        final RecordingAction ok = new RecordingAction();
        Display2.showMessage("Bạn không đủ tiền cược.");
        Display2.messageBox.centerCommand.action = new ActionHandler() {
            public void execute() {
                ok.execute();
                Display2.closeDialog();
            }
        };
        Emulator.press(GameMidlet.gameData.getKeyCode(Canvas.FIRE));
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == null;
            }
        }));
        assertEquals(1, ok.runs);
        assertTrue(Display2.currentScreen instanceof ServerListScreen);
    }

    @Test
    public void menuRunsTheChosenItem() throws Exception {
        RecordingAction first = new RecordingAction();
        final RecordingAction second = new RecordingAction();
        Display2.menu.show(Emulator.items(new MenuItem[] { new MenuItem("Một", first), new MenuItem("Hai", second) }), 0);
        Emulator.press(GameMidlet.gameData.getKeyCode(Canvas.DOWN));
        Emulator.press(-6);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return second.runs == 1;
            }
        }));
        assertEquals(0, first.runs);
        assertFalse(Display2.menu.visible);
    }

    @Test
    public void settingsSaveBothLevelsAndReadThemBack() throws Exception {
        SettingsScreen settings = Display2.settings;
        final BaseScreen screen = Display2.currentScreen;
        settings.show();
        try {
            int sound = settings.settings[0];
            Emulator.press(GameMidlet.gameData.getKeyCode(Canvas.RIGHT));
            Emulator.press(GameMidlet.gameData.getKeyCode(Canvas.DOWN));
            Emulator.press(GameMidlet.gameData.getKeyCode(Canvas.RIGHT));
            Emulator.press(GameMidlet.gameData.getKeyCode(Canvas.RIGHT));
            SettingsScreen reread = new SettingsScreen();
            assertEquals(Math.min(10, sound + 1), reread.settings[0]);
            assertEquals(settings.settings[1], reread.settings[1]);
            assertEquals(2, reread.settings[1]);
        } finally {
            screen.show();
        }
        assertSame(screen, Display2.currentScreen);
        assertNull(Display2.currentDialog);
    }
}
