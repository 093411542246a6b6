/*
 * Drives the emulated game by key presses from its first screen, the server list, and checks the
 * shared UI state kept in Display2's static fields. The emulator starts once for the whole class;
 * before each test the dialog and the pop-up menu are cleared, so one left open does not take the
 * next test's keys. Every test expects the server list as the current screen, so tests that show a
 * probe screen or the settings screen show the earlier screen again in finally, and tests that add
 * server rows cut the list back to its size. Presses go in as key codes, and results are awaited
 * with Emulator.waitFor because screens react to presses asynchronously.
 */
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
        // The emulated display is 240 by 320, and the list takes all of it.
        assertEquals(240, Display2.screenWidth);
        assertEquals(320, Display2.screenHeight);
        assertTrue(Display2.currentScreen instanceof ServerListScreen);
        ServerListScreen list = (ServerListScreen) Display2.currentScreen;
        assertEquals("localhost:5000", ((ServerInfo) list.servers.elementAt(0)).address);
        assertEquals("Chọn", list.leftCommand.label);
    }

    @Test
    public void serverSelectionWrapsBothWays() throws Exception {
        // A second server is added when only one is listed: with a single row, index 0 is also
        // size - 1, and the wrap checks would pass without any wrapping.
        final ServerListScreen list = (ServerListScreen) Display2.currentScreen;
        final java.lang.reflect.Field selected = ServerListScreen.class.getDeclaredField("selectedIndex");
        selected.setAccessible(true);
        if (list.servers.size() < 2) {
            list.servers.addElement(new ServerInfo("localhost:5001", "Bảo trì", -1));
        }
        // UP on the first row has to land on the last one.
        Emulator.press(GameMidlet.canvas.getKeyCode(Canvas.UP));
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    // The field is read by reflection; an access failure counts as not yet met, so
                    // the wait times out rather than throwing.
                    return selected.getInt(list) == list.servers.size() - 1;
                } catch (IllegalAccessException e) {
                    return false;
                }
            }
        }));
        Emulator.press(GameMidlet.canvas.getKeyCode(Canvas.DOWN));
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
    public void aLongServerListScrollsTheSelectedRowIntoView() throws Exception {
        final ServerListScreen list = (ServerListScreen) Display2.currentScreen;
        int size = list.servers.size();
        // Pads the list to twenty rows, more than fit between the header and the soft keys, so the
        // selection must scroll.
        for (int i = size; i < 20; i++) {
            list.servers.addElement(new ServerInfo("localhost:5002", "Máy chủ " + i, 0));
        }
        try {
            // up from the first row wraps to the last, then down to the first, then twelve rows down
            Emulator.press(GameMidlet.canvas.getKeyCode(Canvas.UP));
            assertRowShown(list, 19);
            Emulator.press(GameMidlet.canvas.getKeyCode(Canvas.DOWN));
            assertRowShown(list, 0);
            assertEquals(0, Lobby.field(list, "scrollOffset"));
            for (int i = 0; i < 12; i++) {
                Emulator.press(GameMidlet.canvas.getKeyCode(Canvas.DOWN));
            }
            // Twelve DOWN presses from row 0 select row 12, whose unscrolled top (60 + 240 = 300)
            // lies below the visible band, so the list must have scrolled.
            assertRowShown(list, 12);
        } finally {
            // Moves the selection back to row 0 before cutting the list, so selectedIndex never
            // points past the restored size.
            while (!Lobby.field(list, "selectedIndex").equals(0)) {
                Emulator.press(GameMidlet.canvas.getKeyCode(Canvas.UP));
            }
            list.servers.setSize(size);
        }
    }

    /** Waits for row to be selected and the scrolling to stop, then checks it lies whole inside the clip of the rows. */
    static void assertRowShown(final ServerListScreen list, final int row) throws Exception {
        // Waits until the selection has moved and scrollOffset has caught up with scrollTarget,
        // since the check below is only valid once scrolling has stopped.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Lobby.field(list, "selectedIndex").equals(row) && Lobby.field(list, "scrollOffset").equals(Lobby.field(list, "scrollTarget"));
            }
        }));
        // Rows start at 60 and are 20 apart, shifted up by the scroll. Row 12 needs top + 18 <=
        // 320 - 27 = 293, so top <= 275 and 300 - offset <= 275, which holds only once the offset
        // is at least 25.
        int top = 60 + 20 * row - (Integer) Lobby.field(list, "scrollOffset");
        assertTrue("row " + row + " at " + top, top >= 56 && top + 18 <= Display2.screenHeight - 27);
    }

    @Test
    public void arrowKeysSetFlagsThatTheScreenConsumes() throws Exception {
        final BaseScreen screen = Display2.currentScreen;
        final RecordingAction right = new RecordingAction();
        // The probe clears keys[6] itself before passing on to BaseScreen's handling, so one RIGHT
        // press runs the action exactly once; the check below shows the flag is cleared.
        BaseScreen probe = new BaseScreen() {
            public void handleInput() {
                if (Display2.keys[6]) {
                    Display2.keys[6] = false;
                    right.execute();
                }
                super.handleInput();
            }
        };
        // show makes the probe the current screen; finally shows the server list again, which the
        // other tests rely on.
        probe.show();
        try {
            Emulator.press(GameMidlet.canvas.getKeyCode(Canvas.RIGHT));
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
        // The probe adds nothing, so the soft keys are handled by BaseScreen's own input code
        // alone.
        BaseScreen probe = new BaseScreen() {
        };
        probe.leftCommand = new MenuItem("Menu", left);
        probe.rightCommand = new MenuItem("Đóng", right);
        probe.show();
        try {
            // Key code -7 runs only the right soft command here: "Đóng" runs once, "Menu" not at
            // all, and the right soft flag is cleared afterwards.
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
        // The box's own centre action is replaced so its runs can be counted; the replacement has
        // to close the dialog itself, or the wait for currentDialog to become null would time out.
        Display2.messageBox.centerCommand.action = new ActionHandler() {
            public void execute() {
                ok.execute();
                Display2.closeDialog();
            }
        };
        Emulator.press(GameMidlet.canvas.getKeyCode(Canvas.FIRE));
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.currentDialog == null;
            }
        }));
        assertEquals(1, ok.runs);
        // Closing the box leaves the screen beneath it as it was.
        assertTrue(Display2.currentScreen instanceof ServerListScreen);
    }

    @Test
    public void menuRunsTheChosenItem() throws Exception {
        RecordingAction first = new RecordingAction();
        final RecordingAction second = new RecordingAction();
        Display2.menu.show(Emulator.items(new MenuItem[] { new MenuItem("Một", first), new MenuItem("Hai", second) }), 0);
        // the rows slide up from the bottom into the box
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Display2.menu.yTop == Display2.menu.y;
            }
        }));
        Emulator.press(GameMidlet.canvas.getKeyCode(Canvas.DOWN));
        // After DOWN, key code -6 picks the highlighted second row; the menu then hides, and the
        // first item does not run.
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
            // RIGHT raises the first setting, capped at 10 (a level of 10 stays 10); DOWN moves to
            // the second setting, and two RIGHT presses leave it at 2.
            Emulator.press(GameMidlet.canvas.getKeyCode(Canvas.RIGHT));
            Emulator.press(GameMidlet.canvas.getKeyCode(Canvas.DOWN));
            Emulator.press(GameMidlet.canvas.getKeyCode(Canvas.RIGHT));
            Emulator.press(GameMidlet.canvas.getKeyCode(Canvas.RIGHT));
            // A new SettingsScreen reads the stored values, so matching values show that each
            // change was saved while the settings screen was still open.
            SettingsScreen reread = new SettingsScreen();
            assertEquals(Math.min(10, sound + 1), reread.settings[0]);
            assertEquals(settings.settings[1], reread.settings[1]);
            assertEquals(2, reread.settings[1]);
        } finally {
            screen.show();
        }
        // Leaving settings shows the earlier screen again with no dialog left open.
        assertSame(screen, Display2.currentScreen);
        assertNull(Display2.currentDialog);
    }
}
