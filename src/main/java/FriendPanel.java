/*
 * The paged player lists: the friend list (listType 0, NetworkClient.LIST_FRIENDS) and the two top
 * lists (1 by score, "Top cao thủ"; 2 by gold, "Top đại gia"). setPlayers shows a page as it
 * arrives. Up and down move the selection, left and right ask for the previous or next page
 * (FetchListAction), "Thêm bạn" on the friend list asks for a name to add (AddFriendAction2) and
 * "Đóng" goes back to the screen the list was opened from. Opened from a table's "Mời bạn bè chơi"
 * (InviteAction), the friend list's "Mời" invites the highlighted friend to that table.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FriendPanel extends BaseScreen implements ActionHandler {

    private static final String[] TITLES = { "BẠN BÈ", "TOP CAO THỦ", "TOP ĐẠI GIA" };
    /** Rows of a full page, as the server sends them: the rows are numbered on across pages. */
    private static final int PAGE_SIZE = 8;

    private static FriendPanel instance;

    public int listType;
    public int page;
    /**
     * The players of the page shown (Player2: name, score, gold, and status 1 for a friend online).
     */
    private Vector players = new Vector();
    private int selected;
    private BaseScreen back;
    /** Opened from a table (InviteAction): the friend list offers "Mời". */
    private boolean inviting;

    public static FriendPanel getInstance() {
        if (instance == null) {
            instance = new FriendPanel();
        }
        return instance;
    }

    private FriendPanel() {
        rightCommand = new MenuItem("Đóng", this);
    }

    /**
     * A page of a player list has arrived: shows it, and on first showing remembers the screen to
     * go back to.
     */
    public final void setPlayers(int kind, int page, Vector players) {
        listType = kind;
        this.page = page;
        this.players = players;
        selected = 0;
        if (Display2.currentScreen != this) {
            back = Display2.currentScreen;
            inviting = back instanceof TableListener;
            show();
        }
        leftCommand = kind == NetworkClient.LIST_FRIENDS ? new MenuItem("Thêm bạn", new AddFriendAction2(this)) : null;
        centerCommand = inviting && kind == NetworkClient.LIST_FRIENDS && players.size() > 0 ? new MenuItem("Mời", new InviteFriendAction(this)) : null;
    }

    public final void handleInput() {
        selected = moveSelection(selected, players.size());
        if (Display2.keys[6]) {
            Display2.keys[6] = false;
            page++;
            new FetchListAction(this).execute();
        } else if (Display2.keys[4]) {
            Display2.keys[4] = false;
            if (page > 0) {
                page--;
                new FetchListAction(this).execute();
            }
        }
        super.handleInput();
    }

    /** The highlighted player. */
    final Player2 selectedPlayer() {
        return (Player2) players.elementAt(selected);
    }

    /**
     * "Đóng": back to the screen the list was opened from.
     */
    public final void execute() {
        if (back == null || back == this) {
            back = Display2.mainMenu;
        }
        back.show();
    }

    public final void paint(Graphics g) {
        BaseScreen.drawBackground(g);
        g.setColor(0x15469F);
        g.fillRect(0, 0, Display2.screenWidth, 25);
        TextRenderer.title.drawString(g, TITLES[listType >= 0 && listType < TITLES.length ? listType : 0], 10, 3, 0);
        TextRenderer.label.drawString(g, "< Trang " + (page + 1) + " >", Display2.screenWidth - 5, 30, 1);
        int y = 30 + lineHeight;
        if (players.size() == 0) {
            TextRenderer.regular.drawString(g, "(Danh sách trống)", Display2.centerX, y, 2);
        }
        for (int i = 0; i < players.size(); i++) {
            Player2 player = (Player2) players.elementAt(i);
            if (i == selected) {
                g.setColor(4682453);
                g.fillRect(4, y - 2, Display2.screenWidth - 8, lineHeight);
            }
            TextRenderer.label.drawString(g, (page * PAGE_SIZE + i + 1) + ". " + player.name, 8, y, 0);
            String value;
            if (listType == NetworkClient.LIST_FRIENDS) {
                value = player.status == 1 ? "Trực tuyến" : "Vắng mặt";
            } else if (listType == NetworkClient.LIST_TOP_GOLD) {
                value = String.valueOf(player.balances[NetworkClient.goldIndex]);
            } else {
                value = "Cấp " + player.stats.level;
            }
            TextRenderer.regular.drawString(g, value, Display2.screenWidth - 8, y, 1);
            y += lineHeight;
        }
        super.paint(g);
    }
}
