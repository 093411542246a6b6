/*
 * Serves as the shared base for card-table screens. It holds the room and table ids, the bet, the
 * owner, the Vector of Player2 seats and four card piles, and it maps seats to four screen slots
 * so the local player is drawn at the bottom. Server-driven calls such as setupTable, setPlayer,
 * resetSeat, setSeatReady, setOwner and addGold update seat state. tick chooses the soft keys
 * each frame from ready, ownerId and countdown. Player actions such as startGame, toggleReady and
 * sendChat send a request through NetworkClient and usually switch the select key to waitKey until
 * the server answers. A seat whose id is -1 is treated as empty everywhere.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TableScreen extends BaseScreen implements TableListener {

    /**
     * seatOrder stays all zeros until rotateSeatOrder runs, so every seat maps to slot 0 until
     * then. Points are indexed by slot: 0 top centre, 1 left, 2 bottom, 3 right.
     */
    public TableScreen() {
        players = new Vector();
        hand = new Vector();
        cardSpacing = 10;
        seatOrder = new int[4];
        arrowImage = ImageLoader.load("/arrowup.png");
        starImage = ImageLoader.load("/star.png");
        textImage = ImageLoader.load("/text1.png");
        addFriendKey = new MenuItem("Kết bạn với", new AddFriendAction(this));
        messageKey = new MenuItem("Tin nhắn", new ChatAction(this));
        tableMenuKey = new MenuItem("Menu", new TableMenuAction(this));
        startKey = new MenuItem("Bắt đầu", new StartGameAction(this));
        waitKey = new MenuItem("Xin chờ", new WaitAction(this));
        readyKey = new MenuItem("Sẵn sàng", new ReadyAction(this));
        playKey = new MenuItem("Đánh", new PlayAction(this));
        continueKey = new MenuItem("Tiếp tục", new ContinueAction(this));
        nextKey = new MenuItem("Tiếp tục", new NextRoundAction(this));
        new MenuItem("OK", new ExitRoomAction(this));
        avatarPoints = new ScreenPoint[] {
                new ScreenPoint(Display2.centerX, 40, 3), new ScreenPoint(2, Display2.centerY - 20, 6), new ScreenPoint(Display2.centerX, Display2.screenHeight - 28, 40), new ScreenPoint(Display2.screenWidth - 2, Display2.centerY - 20, 10)
        };
        namePoints = new ScreenPoint[] {
                new ScreenPoint(Display2.centerX, 57, 2), new ScreenPoint(5, Display2.centerY, 0), new ScreenPoint(Display2.centerX + 5, Display2.screenHeight - 55, 0), new ScreenPoint(Display2.screenWidth - 5, Display2.centerY, 1)
        };
        cardQueues = new Vector[4];
        for (int i = 0; i < 4; i++)
            cardQueues[i] = new Vector();
    }

    /**
     * Restores the default popup as the active one.
     */
    protected static void restoreDefaultPopup() {
        Display2.currentDialog = Display2.defaultPopup;
    }

    protected void onSetup() {
    }

    protected final void clearCommands() {
        centerCommand = null;
        rightCommand = null;
    }

    /**
     * Removing the back key leaves only the wait key until tick or a server reply replaces it. For
     * the owner, tick keeps waitKey because it only installs startKey when waitKey is not showing.
     */
    private void showWaitKey() {
        centerCommand = waitKey;
        rightCommand = null;
    }

    /**
     * Stored in whole seconds since the epoch.
     */
    protected final void markTime() {
        countdownStart = System.currentTimeMillis() / 1000L;
    }

    public void reset() {
        started = false;
        ready = false;
        clearCards();
        Display2.effects.removeAllElements();
    }

    protected void onReset() {
    }

    /**
     * Asks the server to flip the local seat's ready state and leaves the local flag alone until
     * setSeatReady reports the result. Becoming ready starts a 100-tick countdown, during which
     * tick hides the ready key. This is refused while a game is running.
     */
    protected void toggleReady() {
        if (inGame) {
            Display2.showMessage("Bạn không thể sẵn sàng do bàn đang chơi.");
            return;
        }
        // seatIndex must point at the local player's seat, which setupTable sets.
        boolean wantReady = !((Player2) players.elementAt(seatIndex)).ready;
        if (wantReady)
            countdown = 100;
        showWaitKey();
        NetworkClient.getInstance().sendReady(room, table, wantReady);
    }

    /**
     * Starts only when the local balance covers the bet, at least one other occupied seat is ready
     * and none is unready. Example: two ready opponents and one empty seat give readyCount 2 and
     * notReady 0, so the start request is sent. One unready opponent shows the message instead.
     */
    protected final void startGame() {
        int readyCount = 0;
        int notReady = 0;
        if (GameMidlet.localPlayer.balances[NetworkClient.goldIndex] < bet) {
            Display2.showMessage("bạn không đủ tiền cược.");
            return;
        }
        for (int i = 0; i < players.size(); i++) {
            Player2 player = (Player2) players.elementAt(i);
            if (player.id != GameMidlet.localPlayer.id && player.id != -1)
                if (player.ready)
                    readyCount++;
                else
                    notReady++;
        }

        if (readyCount != 0 && notReady <= 0) {
            showWaitKey();
            NetworkClient.getInstance().sendStart(room, table);
        } else {
            Display2.showMessage("Đối thủ chưa sẵn sàng");
        }
    }

    /**
     * The count includes the local player. Settings, and kick when someone else is seated, are
     * offered only to the owner and only while not ready. Add-friend needs at least two occupants,
     * while message and leave are always listed.
     */
    protected final void showTableMenu() {
        MenuItem settings = new MenuItem("Cài đặt", new RoomSettingsMenuAction(this));
        MenuItem leave = new MenuItem("Rời bàn", new LeaveConfirmAction(this));
        MenuItem kick = new MenuItem("Kick..", new RefreshAction2(this));
        Vector items = new Vector();
        int count = 0;
        for (int i = 0; i < players.size(); i++)
            if (((Player2) players.elementAt(i)).id != -1)
                count++;

        if (ownerId == GameMidlet.localPlayer.id && !ready) {
            items.addElement(settings);
            if (count > 1)
                items.addElement(kick);
        }
        if (count > 1)
            items.addElement(addFriendKey);
        items.addElement(messageKey);
        items.addElement(leave);
        Display2.menu.show(items, 0);
    }

    /**
     * Lists every occupied seat except the local player's, each bound to an add action for that
     * player.
     */
    protected final void showAddFriendMenu() {
        Vector items = new Vector();
        for (int i = 0; i < players.size(); i++) {
            Player2 player = (Player2) players.elementAt(i);
            if (player.id != GameMidlet.localPlayer.id && player.id != -1)
                items.addElement(new MenuItem(player.name, new AddPlayerAction3(this, player)));
        }

        Display2.menu.show(items, 0);
    }

    /**
     * Builds the same player list as showAddFriendMenu but binds each entry to a send-play action.
     */
    protected final void showKickMenu() {
        Vector items = new Vector();
        for (int i = 0; i < players.size(); i++) {
            Player2 player = (Player2) players.elementAt(i);
            if (player.id != GameMidlet.localPlayer.id && player.id != -1)
                items.addElement(new MenuItem(player.name, new SendPlayAction(this, player)));
        }

        Display2.menu.show(items, 0);
    }

    /**
     * Leaves at once unless ready is true and both inGame and started are false. Only in that case
     * does a confirmation appear, with the leave action on both the confirming key and the blank
     * key.
     */
    protected final void showLeaveConfirm() {
        ActionHandler leave = new StartGameAction2(this);
        if (!ready || inGame || started) {
            leave.execute();
            return;
        } else {
            Display2.messageBox.setup("Nếu thoát bạn sẽ bị xử thua. Bạn có muốn thoát không?", new MenuItem("Có", leave), new MenuItem("", leave), new MenuItem("Không", new CancelLeaveAction(this)));
            Display2.currentDialog = Display2.messageBox;
            return;
        }
    }

    public final void showSetPassword() {
        // OK and cancel each get their own action. The last argument, 3 here and 1 for the bet
        // dialog, selects the input mode of the dialog.
        Display2.inputDialog.show("Đặt mật khẩu", new PasswordOkAction(this), new PasswordCancelAction(this), 3);
        Display2.currentDialog = Display2.inputDialog;
    }

    public final void openBoard() {
        Display2.messages.open(this);
    }

    protected final void showSetBet() {
        Display2.inputDialog.show("Số tiền cược", new BetOkAction(this), new BetCancelAction(this), 1);
        Display2.currentDialog = Display2.inputDialog;
    }

    protected final void showSeatCount() {
        Vector items = new Vector();
        items.addElement(new MenuItem("4 người", new FourPlayersAction(this)));
        items.addElement(new MenuItem("3 người", new ThreePlayersAction(this)));
        items.addElement(new MenuItem("Solo 2 người", new TwoPlayersAction(this)));
        Display2.menu.show(items, 0);
    }

    /**
     * Decrements countdown, always sets the table menu key and, once ready is true, leaves the
     * select key as it is. The non-owner ready key blinks while the seat is unready: it is blank
     * when tick % 10 is 4 to 9 and labelled when it is 0 to 3. Once ready, it shows the cancel
     * label steadily.
     */
    public void animate() {
        if (countdown > 0)
            countdown--;
        leftCommand = tableMenuKey;
        if (!ready) {
            if (GameMidlet.localPlayer.id == ownerId) {
                if (centerCommand != waitKey)
                    centerCommand = startKey;
                return;
            }
            if (countdown == 0) {
                centerCommand = readyKey;
                if (!((Player2) players.elementAt(seatIndex)).ready) {
                    if (Display2.frameCounter % 10 > 3)
                        centerCommand.label = "";
                    else
                        centerCommand.label = "Sẵn sàng";
                } else {
                    centerCommand.label = "Không s.sàng";
                }
            } else {
                centerCommand = null;
            }
        }
    }

    public final void keyPressed(int k) {
        NameScreen.getInstance().handleKey(k, this);
        super.keyPressed(k);
    }

    public void handleInput() {
        super.handleInput();
    }

    public void paint(Graphics g) {
        BaseScreen.drawTableBackground(g);
    }

    public final void paintBase(Graphics g) {
        super.paint(g);
    }

    /**
     * Each seat is drawn at the slot that seatOrder gives it. Before ready, the owner icon or the
     * ready icon sits 32 px above the avatar, and the owner icon takes precedence. The balance
     * line sits 14 px below the name.
     */
    public final void drawPlayers(Graphics g) {
        for (int i = 0; i < players.size(); i++) {
            Player2 player = (Player2) players.elementAt(i);
            if (player.id != -1) {
                Image img = RecordStorage.getAvatar(player.avatarId).image;
                if (img != null)
                    g.drawImage(img, avatarPoints[seatOrder[i]].x, avatarPoints[seatOrder[i]].y, avatarPoints[seatOrder[i]].anchor);

                if (!ready) {
                    if (player.id == ownerId)
                        g.drawImage(seatIcons[6], avatarPoints[seatOrder[i]].x, avatarPoints[seatOrder[i]].y - 32, avatarPoints[seatOrder[i]].anchor);
                    else if (player.ready)
                        g.drawImage(seatIcons[5], avatarPoints[seatOrder[i]].x, avatarPoints[seatOrder[i]].y - 32, avatarPoints[seatOrder[i]].anchor);
                }
                TextRenderer.regular.drawString(g, player.shortName, namePoints[seatOrder[i]].x, namePoints[seatOrder[i]].y, namePoints[seatOrder[i]].anchor);
                TextRenderer.accent.drawString(g, (new StringBuffer()).append(player.balances[NetworkClient.goldIndex]).append("$").toString(), namePoints[seatOrder[i]].x, namePoints[seatOrder[i]].y + 14, namePoints[seatOrder[i]].anchor);
            }
        }
    }

    /**
     * Clears the shared buffer and, only on screens wider than 150 px and outside a game, draws
     * the room, table and bet lines into it.
     */
    public final void drawRoomInfo() {
        BaseScreen.resetBuffer();
        Graphics g = BaseScreen.buffer.getGraphics();
        if (Display2.screenWidth > 150 && !inGame) {
            TextRenderer.regular.drawString(g, (new StringBuffer()).append("Phòng ").append(room).append(" Bàn ").append(table).toString(), Display2.centerX, Display2.centerY - 13, 2);
            TextRenderer.regular.drawString(g, (new StringBuffer()).append("Cược: ").append(bet).toString(), Display2.centerX, Display2.centerY, 2);
        }
    }

    /**
     * Blank or whitespace-only text is dropped. The local bubble is shown straight away without
     * waiting for the server to echo it.
     */
    public final void sendChat(String text) {
        if (text.trim().equals(""))
            return;
        NetworkClient.getInstance().sendChat(room, table, text);
        showChatBubble(GameMidlet.localPlayer.id, text);
    }

    /**
     * Keeps the passed Vector itself as players, so later seat updates change the caller's Vector
     * too. If the local player is not found, seatIndex keeps its previous value. seatOrder is not
     * updated here.
     */
    public void setupTable(byte room, byte table, int owner, int bet, Vector players) {
        started = false;
        ready = false;
        inGame = false;
        this.room = room;
        this.table = table;
        this.bet = bet;
        ownerId = owner;
        this.players = players;
        setOwner(owner);
        for (int i = 0; i < players.size(); i++)
            if (((Player2) players.elementAt(i)).id == GameMidlet.localPlayer.id) {
                seatIndex = i;
                return;
            }

    }

    public final void setPlayer(int seat, Player2 p) {
        players.setElementAt(p, seat);
    }

    /**
     * Clears every seat that holds id, rather than only the first, so the seat can be filled again
     * later.
     */
    public final void resetSeat(int id) {
        for (int i = 0; i < players.size(); i++) {
            Player2 p = (Player2) players.elementAt(i);
            if (p.id == id) {
                p.id = -1;
                p.setName("");
                p.setScore(0);
                p.ready = false;
            }
        }

    }

    /**
     * Also mirrors the flag onto the local player object when the id is the local player's.
     */
    public final void setSeatReady(int id, boolean ready) {
        for (int i = 0; i < players.size(); i++) {
            Player2 p = (Player2) players.elementAt(i);
            if (p.id == id) {
                p.ready = ready;
                if (id == GameMidlet.localPlayer.id)
                    GameMidlet.localPlayer.ready = ready;
            }
        }

    }

    public final void clearReadyFlags() {
        for (int i = 0; i < players.size(); i++) {
            ((Player2) players.elementAt(i)).ready = false;
        }

        GameMidlet.localPlayer.ready = false;
    }

    /**
     * A new bet clears every ready flag, including the local player's, and then redraws the room
     * info.
     */
    public final void setBetAmount(int amount) {
        if (GameMidlet.localPlayer.balances[NetworkClient.goldIndex] < amount) {
            Display2.showMessage("Bạn không đủ tiền cược");
        }
        bet = amount;
        for (int i = 0; i < players.size(); i++) {
            ((Player2) players.elementAt(i)).ready = false;
        }

        GameMidlet.localPlayer.ready = false;
        drawRoomInfo();
    }

    public void clearCards() {
        for (int i = 0; i < 4; i++)
            cardQueues[i].removeAllElements();

    }

    /**
     * Marks the new owner's seat ready. Other seats' flags are left as they are.
     */
    public final void setOwner(int id) {
        ownerId = id;
        for (int i = 0; i < players.size(); i++) {
            Player2 p = (Player2) players.elementAt(i);
            if (p.id == ownerId)
                p.ready = true;
        }

    }

    // Maps each seat to a screen slot so the local player is drawn at the bottom (slot 2).
    public final void rotateSeatOrder() {
        // Follows seatOrder[s] = (s - seatIndex + 2) mod 4. For seatIndex 1, seats 0 to 3 map to
        // slots 1, 2, 3, 0.
        seatOrder[seatIndex] = 2;
        switch (seatIndex) {
        case 0:
            seatOrder[1] = 3;
            seatOrder[2] = 0;
            seatOrder[3] = 1;
            break;

        case 3:
            seatOrder[0] = 3;
            seatOrder[1] = 0;
            seatOrder[2] = 1;
            break;

        case 2:
            seatOrder[0] = 0;
            seatOrder[1] = 1;
            seatOrder[3] = 3;
            break;

        case 1:
            seatOrder[0] = 1;
            seatOrder[2] = 3;
            seatOrder[3] = 0;
            break;
        }
    }

    /**
     * Does nothing for an id that has no seat. Slots 0, 1, 2 and 3 give bubble directions 2, 3, 0
     * and 1.
     */
    public final void showChatBubble(int id, String text) {
        int seat = findSeat(id);
        if (seat == -1)
            return;
        Popup2 bubble = new Popup2();
        bubble.setText(text);
        int dir = 0;
        switch (seatOrder[seat]) {
        default:
            break;

        case 3:
            dir = 1;
            break;

        case 2:
            dir = 0;
            break;

        case 0:
            dir = 2;
            break;

        case 1:
            dir = 3;
            break;
        }
        bubble.show(100, dir);
    }

    /**
     * Builds "+5" for 5 and "-5" for -5, and skips 0. The y offset of 0 to 15 px taken from tick %
     * 4 staggers texts that arrive close together. The bottom slot also shifts x by 10 * (tick %
     * 6).
     */
    public final void showScoreChange(int id, int delta) {
        if (delta == 0)
            return;
        String text = "";
        if (delta > 0)
            text = (new StringBuffer()).append(text).append("+").toString();
        text = (new StringBuffer()).append(text).append(delta).toString();
        int seat = findSeat(id);
        int dir = 0;
        int x = 0;
        int y = 0;
        switch (seatOrder[seat]) {
        case 0:
            y = 20 + 5 * (Display2.frameCounter % 4);
            x = Display2.centerX;
            dir = 1;
            break;

        case 1:
            y = Display2.centerY - 50 + 5 * (Display2.frameCounter % 4);
            x = 30;
            dir = -1;
            break;

        case 2:
            y = Display2.screenHeight - 100 + 5 * (Display2.frameCounter % 4);
            x = Display2.centerX - 30 + 10 * (Display2.frameCounter % 6);
            dir = -1;
            break;

        case 3:
            y = Display2.centerY - 50 + 5 * (Display2.frameCounter % 4);
            x = Display2.screenWidth - 30;
            dir = -1;
            break;

        default:
            y = Display2.centerY - 60;
            x = Display2.centerX;
            dir = 0;
            break;
        }
        Display2.drawBubble(text, x, y, dir);
    }

    /**
     * Scans exactly four seats, so players must hold at least four entries. It returns the first
     * match, or -1 when there is none.
     */
    private int findSeat(int id) {
        int seat;
        for (seat = 0; seat < 4; seat++) {
            Player2 p = (Player2) players.elementAt(seat);
            if (p.id == id)
                break;
        }

        if (seat >= 4)
            return -1;
        else
            return seat;
    }

    /**
     * Adds 2 to slot modulo 4 to get the bubble direction, so slot 3 gives 1 and slot 0 gives 2.
     */
    public static void showSeatText(int slot, String text) {
        slot += 2;
        if (slot >= 4)
            slot -= 4;
        Popup2 bubble = new Popup2();
        bubble.setText(text);
        bubble.show(100, slot);
    }

    /**
     * Skips null and empty seats. It credits gold to the matching seat, and also to the local
     * player's own balance when the id is the local player's and that balance is not the seat's
     * own array (a snapshot shares it), then shows the floating amount and the chat bubble.
     */
    public final void addGold(int id, int gold, String chatText) {
        for (int i = 0; i < players.size(); i++) {
            Player2 p = (Player2) players.elementAt(i);
            if (p == null || p.id == -1 || p.id != id)
                continue;
            p.balances[NetworkClient.goldIndex] += gold;
            if (GameMidlet.localPlayer.id == id && GameMidlet.localPlayer.balances != p.balances)
                GameMidlet.localPlayer.balances[NetworkClient.goldIndex] += gold;
            showScoreChange(p.id, gold);
            showChatBubble(id, chatText);
        }

    }

    public byte room;
    public byte table;
    public int bet;
    /**
     * Compared with the local player's id to decide start-key and owner-only menu entries.
     */
    private int ownerId;
    public int seatIndex;
    public Vector players;
    public Vector hand;
    public Vector cardQueues[];
    /**
     * Maps a seat index to a screen slot (0 top, 1 left, 2 bottom, 3 right).
     */
    protected int seatOrder[];
    public long elapsedSeconds;
    public long countdownStart;
    public int deadline;
    public boolean inGame;
    public boolean ready;
    public boolean started;
    public MenuItem continueKey;
    private MenuItem addFriendKey;
    private MenuItem tableMenuKey;
    private MenuItem startKey;
    private MenuItem readyKey;
    public MenuItem playKey;
    public MenuItem waitKey;
    public MenuItem nextKey;
    private MenuItem messageKey;
    protected ScreenPoint avatarPoints[];
    private ScreenPoint namePoints[];
    /**
     * Ticks left before the ready key reappears after becoming ready. It starts at 100 in toggleReady.
     */
    private int countdown;
    public Card selectedCard;
    public int cardSpacing;
    public int roundStep;
    protected Image arrowImage;
    protected Image starImage;
    protected Image textImage;
    /**
     * Seven slots. drawPlayers reads slot 6 as the owner icon and slot 5 as the ready icon.
     */
    private static Image seatIcons[];
    private static Image cursorIcons[];

    static  {
        seatIcons = new Image[7];
        seatIcons[0] = ImageLoader.load("/r0.png");
        seatIcons[1] = ImageLoader.load("/r1.png");
        seatIcons[4] = ImageLoader.load("/r2.png");
        seatIcons[5] = ImageLoader.load("/ready.png");
        seatIcons[6] = ImageLoader.load("/owner.png");
        cursorIcons = new Image[3];
        cursorIcons[0] = ImageLoader.load("/cr0.png");
        cursorIcons[1] = ImageLoader.load("/cr1.png");
        cursorIcons[2] = ImageLoader.load("/crlast.png");
    }
}
