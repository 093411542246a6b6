/*
 * The table-list screen of the room the player is in, shown by Display2.openTableScreen: one row
 * per table of DeckManager (number, players seated, stake, state). Up and down move DeckManager's
 * highlighted table; "Vào" joins it, asking first for the password of a locked table; "Làm mới"
 * asks for the list again; "Đóng" goes back to the room list. roomId is the room whose tables
 * are listed.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RoomListData extends BaseScreen {

    private static RoomListData instance;

    public int roomId;
    /**
     * The sideways offset of the rows, halved each frame back to 0.
     */
    private int slideOffset;

    public static RoomListData getInstance() {
        if (instance == null) {
            instance = new RoomListData();
        }
        return instance;
    }

    private RoomListData() {
        leftCommand = new MenuItem("Làm mới", new RefreshAction(this));
        centerCommand = new MenuItem("Vào", new ProcessAction(this));
        rightCommand = new MenuItem("Đóng", new RoomListLoadAction(this));
    }

    /**
     * Shows the table list of DeckManager's room; the first showing since entering the room or
     * leaving a table slides in.
     */
    public final void open() {
        DeckManager deck = DeckManager.getInstance();
        roomId = deck.roomId;
        if (deck.state == 0) {
            deck.state = 1;
            slideIn();
        }
        show();
    }

    public final void slideIn() {
        slideOffset = -Display2.screenWidth;
    }

    /**
     * "Vào": a locked table asks for its password first, any other is joined at once.
     */
    final void enterTable() {
        DeckManager deck = DeckManager.getInstance();
        if (deck.selectedIndex < 0 || deck.selectedIndex >= deck.tables.size()) {
            return;
        }
        if (((TableSeat) deck.tables.elementAt(deck.selectedIndex)).locked) {
            deck.askPassword();
        } else {
            join();
        }
    }

    /**
     * Joins the highlighted table without a password.
     */
    final void join() {
        DeckManager.getInstance().join();
    }

    /**
     * Asks for the table list of the room again.
     */
    final void refresh() {
        Display2.showStatus("Lấy danh sách bàn..");
        NetworkClient.getInstance().joinRoom(roomId);
    }

    /**
     * Back to the room list of the same game, asked for again so its crowd icons are fresh.
     */
    final void loadRoomList() {
        clearTables();
        NetworkClient.getInstance().requestRoomList(RoomListScreen.theme);
        Display2.showStatus();
    }

    /**
     * Forgets the tables of the room being left.
     */
    final void clearTables() {
        DeckManager.getInstance().tables = new Vector();
        DeckManager.getInstance().selectedIndex = 0;
    }

    /**
     * The highlighted row back at the top of the list.
     */
    public final void reset() {
        DeckManager deck = DeckManager.getInstance();
        deck.selectedIndex = 0;
        deck.firstVisible = 0;
        deck.blinkCounter = 0;
    }

    /**
     * Closes the dialog over the list.
     */
    static void cancel(RoomListData list) {
        Display2.closeDialog();
    }

    /**
     * Closes the pop-up menu.
     */
    static void dismiss(RoomListData list) {
        Display2.closePopups();
    }

    /**
     * The player was removed from a table: back to this list, asked for again.
     */
    static void kick(RoomListData list) {
        Display2.closeDialog();
        DeckManager.getInstance().reset();
        list.refresh();
    }

    public final void handleInput() {
        DeckManager deck = DeckManager.getInstance();
        deck.selectedIndex = moveSelection(deck.selectedIndex, deck.tables.size());
        super.handleInput();
    }

    public final void animate() {
        DeckManager deck = DeckManager.getInstance();
        deck.blinkCounter++;
        slideOffset /= 2;
        int rows = (Display2.screenHeight - 80) / lineHeight;
        if (deck.selectedIndex < deck.firstVisible) {
            deck.firstVisible = deck.selectedIndex;
        } else if (rows > 0 && deck.selectedIndex >= deck.firstVisible + rows) {
            deck.firstVisible = deck.selectedIndex - rows + 1;
        }
    }

    public final void paint(Graphics g) {
        DeckManager deck = DeckManager.getInstance();
        BaseScreen.drawBackground(g);
        g.setColor(0x15469F);
        g.fillRect(0, 0, Display2.screenWidth, 25);
        TextRenderer.title.drawString(g, "PHÒNG " + deck.roomId, 10, 3, 0);
        TextRenderer.label.drawString(g, "Bàn", 10, 30, 0);
        TextRenderer.label.drawString(g, "Người", Display2.centerX - 10, 30, 2);
        TextRenderer.label.drawString(g, "Cược", Display2.screenWidth - 10, 30, 1);
        g.translate(slideOffset, 0);
        int y = 32 + lineHeight;
        if (deck.tables.size() == 0) {
            TextRenderer.regular.drawString(g, "Đang lấy danh sách bàn..", Display2.centerX, y, 2);
        }
        int rows = (Display2.screenHeight - 80) / lineHeight;
        for (int i = deck.firstVisible; i < deck.tables.size() && i < deck.firstVisible + rows; i++) {
            TableSeat table = (TableSeat) deck.tables.elementAt(i);
            if (i == deck.selectedIndex && deck.blinkCounter % 10 < 8) {
                g.setColor(4682453);
                g.fillRect(4, y - 2, Display2.screenWidth - 8, lineHeight);
            }
            String name = "Bàn " + table.tableId;
            if (table.locked) {
                name += " (khóa)";
            }
            if (table.playing) {
                name += " *";
            }
            TextRenderer.label.drawString(g, name, 10, y, 0);
            TextRenderer.regular.drawString(g, String.valueOf(table.playerCount), Display2.centerX - 10, y, 2);
            TextRenderer.regular.drawString(g, String.valueOf(table.bet), Display2.screenWidth - 10, y, 1);
            y += lineHeight;
        }
        g.translate(-slideOffset, 0);
        super.paint(g);
    }
}
