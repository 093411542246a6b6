/*
 * The table list of the room the player is in: the room, its tables (TableSeat rows, filled by the
 * table-list reply), the highlighted table and the game of the room. RoomListData draws it; the
 * join of the highlighted table, and the password dialog of a locked one, go through here.
 * resetForRoom starts over for a newly entered room; reset, when the player leaves a table, keeps
 * the list and the highlighted table until the new list comes.
 */
import java.util.Vector;

public final class DeckManager {

    private static DeckManager instance;

    public byte roomId;
    /**
     * TableSeat rows: tableId the table number, playerCount the players seated, playing whether a round is
     * being played, bet the stake, locked whether it has a password.
     */
    public Vector tables = new Vector();
    public int selectedIndex;
    /**
     * The game of the room, the id the room list was asked for (RoomListScreen.theme): 0 TÚ LƠ
     * KHƠ, 1 HOLLA, 2 XÌ TỐ, 3 CARÔ, 4 CỜ TƯỚNG.
     */
    public int gameMode;
    /**
     * 0 until the table list has been shown since entering the room or leaving a table, then 1.
     */
    public int state;
    /**
     * The first table row in view.
     */
    public int firstVisible;
    /**
     * Frames since the table list was shown, for the blink of the highlighted row.
     */
    public int blinkCounter;

    public static DeckManager getInstance() {
        if (instance == null) {
            instance = new DeckManager();
        }
        return instance;
    }

    /**
     * A new room: no tables until its list arrives, the first one highlighted.
     */
    public final void resetForRoom() {
        tables = new Vector();
        selectedIndex = 0;
        gameMode = RoomListScreen.theme;
    }

    /**
     * Back from a table: the list is shown afresh when the room's table list comes again.
     */
    public final void reset() {
        state = 0;
        firstVisible = 0;
        blinkCounter = 0;
    }

    /**
     * Joins the highlighted table without a password.
     */
    public final void join() {
        if (selectedIndex < 0 || selectedIndex >= tables.size()) {
            return;
        }
        TableSeat table = (TableSeat) tables.elementAt(selectedIndex);
        // The notice goes up first: the table's answer (8) may come back on the reader thread
        // at once, and it closes the notice.
        Display2.showStatus("Đang vào bàn..");
        NetworkClient.getInstance().joinTable(roomId, table.tableId);
    }

    /**
     * The password dialog for the highlighted table; its OK joins with the typed password.
     */
    public final void askPassword() {
        if (selectedIndex < 0 || selectedIndex >= tables.size()) {
            return;
        }
        Display2.inputDialog.show("Bàn có mật khẩu. Xin nhập mật khẩu:", new JoinWithPasswordAction(this),
                new CloseMenuAction(this), 3);
        Display2.currentDialog = Display2.inputDialog;
    }
}
