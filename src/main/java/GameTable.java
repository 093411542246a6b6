/*
 * Runs the client side of one four-seat card table: lobby menus, betting, ready and start, the
 * turn loop, and drawing every seat on screen. Server events (beginRound, onCardsPlayed,
 * onTurnChanged, onPlayerArrived, endRound and the rest) update the shared fields tableCards,
 * lastCards, currentPlayerId, deadline and players. Each tick, animate turns those fields into
 * soft-key menus, eases the played cards toward their target position and sends a pass when the
 * local turn times out. paint then reads the same fields, and seatOrder maps the four drawn
 * positions to indexes in players. setRoom (or setPlayer) must have set players before any paint,
 * input or seat lookup runs.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

///////////////////////////////////////////////////////////////////
// GameTable
// -----------------------------------------------------------------
// Bàn chơi bài (Tiến Lên).
// Hiển thị: bài của bạn ở play mode, các bài up của 3 người khác.
// Xử lý bố trí ghế (seatOrder) để bạn luôn ở vị trí dưới-giữa.
///////////////////////////////////////////////////////////////////
public final class GameTable extends BaseScreen implements TableListener
{
    // === Vị trí các phần tử ===
    private int cursor = 2;                 // index con trỏ chọn bài
    /**
     * Current position of the played cards (tableCards). animate eases it halfway toward
     * targetX/targetY on each tick.
     */
    private int drawX, drawY;                // vị trí vẽ bài đánh ra
    /**
     * Id of the player whose turn it is, or -1 when nobody may act locally. It is cleared after
     * the local player plays or passes, so the menus hide until the server names the next player.
     */
    int currentPlayerId;                     // id người tới lượt
    /**
     * Cards currently face up in the middle, built from lastCards by layoutTableCards. An empty vector
     * means the next play faces no combination to beat.
     */
    private Vector tableCards;       // bài đánh ra hiện tại (object Card)
    /**
     * Raw values of the last play. playSelected passes them, together with lastComboType, to
     * CardRules.canBeat.
     */
    private byte[] lastCards;               // bài đánh ra cuối (raw value)
    private byte lastComboType;              // loại tổ hợp trước
    /**
     * Cards of one player shown in a row near the bottom centre, filled by revealCards(int,
     * byte[]). beginRound sets it to null, and paintRevealedCards treats null and empty the same
     * way.
     */
    private Vector revealedCards;    // bài được lật của một người chơi, vẽ giữa bàn
    /**
     * seatOrder[k] is the index in players of the person drawn at screen position k (0 bottom, 1
     * right, 2 top, 3 left). Index 0 always holds the local player's index, so every seat lookup
     * goes through this array.
     */
    private int[] seatOrder = new int[4];   // map graphical -> logical index (index trong players)
    private byte[] selectedCards;           // bài đã chọn của mình (array value)
    private byte selectedType;               // loại tổ hợp bài chọn
    /**
     * Absolute time in milliseconds when the current turn expires. Zero turns the countdown and
     * the automatic pass off.
     */
    private long deadline;                   // deadline đếm ngược lượt (ms)
    private long currentTime;

    // Static instance
    private static GameTable instance;

    // === UI menu ===
    private MenuItem playButton;
    private MenuItem passButton;
    private MenuItem startButton;
    private MenuItem readyButton;
    private MenuItem arrangeDoneButton;
    private MenuItem inGameMenuButton;
    public MenuItem inviteButton;
    private MenuItem idleMenuButton;

    private MenuItem continueButton;
    private MenuItem addFriendButton;

    // === Trạng thái ===
    private boolean roundEnded;
    /**
     * True between beginRound and endRound(boolean). It selects the in-game input, menus and
     * drawing over the lobby ones.
     */
    private boolean playing;

    // đếm ngược sau khi bấm sẵn sàng, trước khi được bỏ sẵn sàng
    private int readyCountdown;

    // index của chính mình trong players
    private int localPlayerIndex = -1;

    /**
     * Room and table ids sent with every network request from this screen.
     */
    public byte tableId;
    public byte roomId;
    public Vector players;

    // bật luật bắt buộc đánh con 3 bích khi mình đi đầu
    public boolean forceMoveRule = true;

    // số giây theo lượt
    private int turnSeconds;

    // === Ảnh ===
    private static Image arrowImage;     // mũi tên trỏ con bài đang chọn
    /**
     * One marker strip per finishing rank, each 17 px tall. Row r starts at y = 17 * r and is
     * picked with player.status.
     */
    private static Image markerImage;    // dải ảnh thứ hạng về đích (mỗi dòng cao 17px)
    public static Image[] statusImages;   // ảnh hiển thị trạng thái player
    private static Random random;

    /**
     * Loads the shared images once per class. If a load fails, the stack trace is printed and the
     * remaining fields in that try block stay null.
     */
    static
    {
        try
        {
            // Only slots 0, 1, 4, 5 and 6 are loaded. This class only draws slot 5 (ready) and
            // slot 6 (owner).
            statusImages = new Image[7];
            statusImages[0] = Image.createImage("/r0.png");
            statusImages[1] = Image.createImage("/r1.png");

            statusImages[4] = Image.createImage("/r2.png");
            statusImages[5] = Image.createImage("/ready.png");
            statusImages[6] = Image.createImage("/owner.png");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        try
        {
            // The hand image is loaded and then dropped. Only the arrow and the marker strip are
            // kept.
            arrowImage = Image.createImage("/arrowup.png");
            Image.createImage("/hand.png");
            markerImage = Image.createImage("/toi.png");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        // Seeded from the clock. It is used only for the small position jitter of played cards in
        // layoutTableCards.
        random = new Random();
        random.setSeed(System.currentTimeMillis());
    }

    // Trả về instance duy nhất của bàn
    public static GameTable getInstance()
    {
        // Creates the table screen lazily on the first call; later calls return the same object,
        // so all table state lives in one instance.
        if (instance == null)
        {
            instance = new GameTable();
        }
        return instance;
    }

    // Reset trạng thái bàn về mặc định (dùng khi vào bàn hoặc rời bàn)
    public final void reset()
    {
        // Clears only round and hand state. players, bet, ownerId and seatOrder are kept until the
        // next setRoom. cursor = -1 means no card is pointed at until beginRound sets it to 2.
        tableCards = new Vector();
        lastComboType = -1;
        lastCards = new byte[0];
        cursor = -1;
        selectedCards = new byte[0];
        selectedType = -1;
        currentPlayerId = -1;
        revealedCards = new Vector();
        Display2.effects.removeAllElements();
        playing = false;
        roundEnded = false;
    }

    // Gán dữ liệu player vào slot seat-gốc và sắp xếp lại ghế
    public final void setPlayer(int seat, Player2 player)
    {
        // Replaces one players slot and then rebuilds seatOrder, because a newly filled or emptied
        // slot can change the two-player layout.
        this.players.setElementAt(player, seat);
        arrangeSeats();
    }

    // Sắp xếp vector quân bài tăng dần theo value
    private static void sortByValue(Vector cards)
    {
        // Exchange sort by card value, ascending, in place. Each outer pass swaps any later,
        // smaller card into position i, so after pass i that slot holds the smallest remaining
        // value. Example: values 7,2,5 become 2,7,5 and then 2,5,7. It runs in quadratic time,
        // which is fine for a hand of 13 cards.
        for (int i = 0; i < cards.size() - 1; i++)
        {
            for (int j = i + 1; j < cards.size(); j++)
            {
                Card a = (Card) cards.elementAt(i);
                Card b = (Card) cards.elementAt(j);
                if (a.value > b.value)
                {
                    Object tmp = cards.elementAt(j);
                    cards.setElementAt(cards.elementAt(i), j);
                    cards.setElementAt(tmp, i);
                }
            }
        }
    }

    // Mở menu chính của bàn
    public final void openMessages()
    {
        // Pushes this table onto the Display2 screen stack.
        Display2.messages.open(this);
    }

    // Hỏi xác nhận trước khi rời bàn
    public final void confirmLeave()
    {
        // The message box takes three items. The second has an empty label but shares the "Yes"
        // action, so picking it also leaves the table.
        TradeCallback yesAction = new TradeCallback(this);
        Display2.messageBox.setup("Bạn có chắc muốn thoát? Nếu đang chơi bạn sẽ bị xử thua.", new MenuItem("Có", yesAction), new MenuItem("", yesAction), new MenuItem("Không", new CloseCallback(this)));
        Display2.currentDialog = Display2.messageBox;
    }

    /**
     * Builds every soft-key item once. animate and the server handlers then only swap these
     * shared objects into leftCommand, centerCommand and rightCommand, and change labels in place.
     */
    public GameTable()
    {
        // Khởi tạo menu items
        inviteButton = new MenuItem("Mời bạn bè chơi", new InviteAction(this));
        playButton = new MenuItem("Đánh", new PlayAction(this));
        continueButton = new MenuItem("Tiếp tục", new ContinueAction2(this));
        idleMenuButton = new MenuItem("Menu", new ShowMenuAction(this));
        arrangeDoneButton = new MenuItem("Sắp bài xong", new ArrangeDoneAction(this));
        inGameMenuButton = new MenuItem("Menu", new ShowMenuAction(this));

        // Each button is bound to its own action object, which calls back into this table when
        // pressed.
        passButton = new MenuItem("Bỏ lượt", new PassAction(this));
        addFriendButton = new MenuItem("Kết bạn với", new RedrawAction(this));

        readyButton = new MenuItem("Sẵn sàng", new ConfirmAction2(this));
        startButton = new MenuItem("Bắt đầu", new TableStartAction(this));

        // Menu trái mặc định
        leftCommand = inGameMenuButton;
    }

    // === Menu callbacks (gọi bởi các action object) ===

    // Hiện menu danh sách những người chơi khác
    protected final void showAddFriendMenu()
    {
        // Lists every occupied seat except the local player (id -1 marks an empty seat). Each
        // entry gets an AddPlayerAction for that player.
        Vector menuItems = new Vector();
        for (int i = 0; i < players.size(); i++)
        {
            Player2 player = (Player2) players.elementAt(i);

            if (player.id != GameMidlet.localPlayer.id && player.id != -1)
            {
                menuItems.addElement(new MenuItem(player.name, new AddPlayerAction(this, player)));
            }
        }
        Display2.menu.show(menuItems, 0);
    }

    // Hiện menu danh sách những người chơi khác
    protected final void showKickMenu()
    {
        // Same filter as showAddFriendMenu, but each entry is bound to SendPlayerAction instead.
        Vector menuItems = new Vector();
        for (int i = 0; i < players.size(); i++)
        {
            Player2 player = (Player2) players.elementAt(i);

            if (player.id != GameMidlet.localPlayer.id && player.id != -1)
            {
                menuItems.addElement(new MenuItem(player.name, new SendPlayerAction(this, player)));
            }
        }
        Display2.menu.show(menuItems, 0);
    }

    // Chủ bàn bấm "Bắt đầu" -> kiểm tra mọi người sẵn sàng rồi gửi start
    protected final void tryStartGame()
    {
        // Counts only occupied seats other than the local player. The local player is the owner,
        // who is marked ready by setOwner.
        int readyCount = 0;
        int notReadyCount = 0;

        for (int i = 0; i < players.size(); i++)
        {
            Player2 player = (Player2) players.elementAt(i);

            if (player.id != GameMidlet.localPlayer.id && player.id != -1)
            {
                if (player.ready)
                {
                    readyCount++;
                }
                else
                {
                    notReadyCount++;
                }
            }
        }

        // Starting requires at least one other ready player and no unready ones. Example: two
        // ready and one not ready returns with no message; an owner alone (0 ready) also returns.
        if (readyCount == 0 || notReadyCount > 0)
        {
            return;
        }

        // Compares the table bet with the local balance in the currently selected currency.
        if (bet > GameMidlet.localPlayer.balances[NetworkClient.goldIndex])
        {
            Display2.showMessage("Bạn không đủ tiền cược.");
            return;
        }

        // Puts up a status line while the start request is pending; the server then answers with
        // beginRound.
        Display2.showStatus("Đang bắt đầu");
        NetworkClient.getInstance().sendStart(roomId, tableId);
    }

    // Đặt mức cược cho bàn (gửi lên server)
    public final void placeBet(int value)
    {
        // Negative values are ignored without any message or request.
        if (value < 0)
        {
            return;
        }

        // Closes open popups first, so the over-balance notice or the server's reply is not hidden
        // behind the bet menu.
        Display2.closePopups();

        // A bet above the local balance in the active currency is refused locally; only affordable
        // values are sent to the server.
        if (value > GameMidlet.localPlayer.balances[NetworkClient.goldIndex])
        {
            Display2.showMessage("Bạn chỉ có " + GameMidlet.localPlayer.balances[NetworkClient.goldIndex] + " " + "gold" + ". Bạn chỉ có thể đặt tối đa được bao nhiêu đây." , true);
            return;
        }
        else
        {
            NetworkClient.getInstance().sendBet(roomId, tableId, value);
            return;
        }
    }

    // Mở menu chọn mức cược
    protected final void showBetMenu()
    {
        // Finds this room in the room list by roomId and reads its tier. The tier indexes both
        // entryFees and tierNames.
        byte tier = ((CardType) RoomListScreen.getInstance().rooms.elementAt(RoomListScreen.
                          getInstance().indexOfRoom(roomId))).tier;
        Vector items = new Vector();
        // Adds one menu item per entry fee in the tier. PlaceUnitCallback receives the tier and the
        // fee index, not the fee amount.
        for (int i = 0; i < RoomListScreen.entryFees[tier].length; i++)
        {
            items.addElement(new MenuItem(RoomListScreen.getInstance().tierNames[tier] + ": " + RoomListScreen.entryFees[tier][i], new PlaceUnitCallback(this, tier, i)));
        }
        Display2.menu.show(items, 0);
    }

    // Rời bàn: reset state, gửi leave table + leave room
    protected final void leaveTable()
    {
        // Local state is reset before the two leave requests are sent, so nothing from this table
        // is drawn while the replies are pending. The table is left first, then the room.
        reset();
        Display2.showStatus("Đang rời bàn");
        DeckManager.getInstance().reset();
        NetworkClient.getInstance().leaveTable(roomId, tableId);
        NetworkClient.getInstance().joinRoom(roomId);
    }

    // Menu chọn loại chơi (4/3 người hoặc 2 người)
    protected final void showPlayerCountMenu()
    {
        // Offers three game sizes. Each action object calls back into this table with its own
        // choice.
        Vector menuItems = new Vector();
        menuItems.addElement(new MenuItem("4 người", new FourPlayerAction(this)));
        menuItems.addElement(new MenuItem("3 người", new SendDefendCallback(this)));
        menuItems.addElement(new MenuItem("Solo 2 người", new SendAttackCallback(this)));
        Display2.menu.show(menuItems, 0);
    }

    // Hỏi xác nhận bỏ lượt
    protected final void confirmPass()
    {
        // Same three-item layout as confirmLeave: the blank middle item repeats the "Yes" action.
        ConfirmPassYesAction yesAction = new ConfirmPassYesAction(this);
        Display2.messageBox.setup("Bạn có chắc muốn bỏ lượt?", new MenuItem("Có", yesAction), new MenuItem("", yesAction), new MenuItem("Không", new CloseCallback(this)));
        Display2.currentDialog = Display2.messageBox;
    }

    // === Chọn / bỏ chọn con bài ở cursor hiện tại ===
    private void toggleCardSelect()
    {
        // Flips the selected flag of the card under the cursor in the local hand, which is found
        // through seatOrder[0]. cursor must be a valid index into that hand.
        Vector myCards = ((Player2) players.elementAt(seatOrder[0])).items;
        // A hand played out while the round goes on has no card to point at.
        if (myCards.size() == 0)
        {
            return;
        }
        ((Card) myCards.elementAt(cursor)).selected = !((Card) myCards.elementAt(cursor)).selected;
        // Rebuilds selectedCards from the hand's selected flags, so selectedCards always matches what is raised
        // on screen after each toggle.
        selectedCards = ((Player2) players.elementAt(seatOrder[0])).getSelectedCards();
        selectedType = CardRules.detectType(selectedCards);
        // detectType returns -1 when the selection is not a valid combination. Only a valid
        // combination shows its type name in a short popup.
        if (selectedType != -1)
        {
            Popup2 popup = new Popup2();
            popup.setText(CardRules.typeNames[selectedType]);
            popup.show(10, -1);
        }
    }

    // === Layout bài đánh ra (animated tới vị trí target từ hand ghế gốc) ===
    private void layoutTableCards(byte[] cards, int fromSeat)
    {
        // The landing point is the table centre plus a random 0–9 px offset on each axis, so
        // repeated plays do not stack exactly. On screens narrower than 150 px it is 20 px lower.
        targetX = Display2.centerX + random.nextInt(10);
        targetY = Display2.centerY - 20 + random.nextInt(10);
        if (Display2.screenWidth < 150)
        {
            targetY += 20;
        }
        // The start point is the edge belonging to the seat that played: bottom, off the right
        // edge, above the top, or off the left edge. Any other seat value, such as 4 when no seat
        // matched, keeps the previous drawX/drawY.
        switch (fromSeat)
        {
            case 0:
                drawX = Display2.centerX;
                drawY = Display2.screenHeight - 20;
                break;

            case 1:
                drawX = Display2.screenWidth + 10;
                drawY = Display2.centerY - 20;
                break;

            case 2:
                drawX = Display2.centerX;
                drawY = -27;
                break;

            case 3:
                drawX = -10;
                drawY = Display2.centerY - 20;
                break;

            default:
                break;
        }

        // Marks the cards as moving. paint only writes them into buffer, and pins the target, once
        // animate has cleared this flag.
        animating = true;
        tableCards = new Vector();
        // The raw values are kept as the combination to beat. Its type is detected again here
        // instead of being trusted from the caller.
        lastCards = cards;
        for (int i = 0; i < cards.length; i++)
        {
            tableCards.addElement(new Card(cards[i]));
        }
        lastComboType = CardRules.detectType(lastCards);
    }
    /**
     * Landing point of the played cards; drawX/drawY move toward it in animate.
     */
    private int targetX;
    private int targetY;
    /**
     * True from layoutTableCards until the cards are within 10 px of the target on both axes.
     */
    private boolean animating = false;

    // Đánh bài đang chọn: client-side validate rồi gửi lên server
    protected final void playSelected()
    {
        // When the opening rule applies, the selection must contain the card with value 0.
        // Otherwise a popup is shown and nothing is sent. The flag is cleared only after a passing
        // check.
        if (mustPlayThree)
        {
            boolean found = false;
            for (int i = 0; i < selectedCards.length; i++)
            {
                if (selectedCards[i] == 0)
                {
                    found = true;
                }
            }
            if (!found)
            {
                Popup2 popup = new Popup2();
                popup.setText("Bạn bắt buộc phải đánh bài chứa con 3 bích.");
                popup.show(30, -1);
                return;
            }
            mustPlayThree = false;
        }
        // Beating is checked only when cards lie on the table; on an empty table any combination
        // is sent. Example: a single 5 on the table and a selected pair fails if canBeat rejects a
        // different type.
        if (tableCards != null && tableCards.size() != 0 && !CardRules.canBeat(selectedCards, selectedType, lastCards, lastComboType))
        {
            Popup2 popup = new Popup2();
            popup.setText("Không cùng loại hoặc nhỏ hơn bài đang trên bàn.");
            popup.show(30, -1);
            return;
        }
        // Clears the turn right away, so animate hides the play and pass keys and a timeout
        // cannot send a pass while the server has not answered yet.
        currentPlayerId = -1;
        centerCommand = null;
        // (Cleared before the send: the server's answer may name the next player before it returns.)
        // Sends the selection itself; the server's onCardsPlayed then removes these cards from the
        // local hand.
        PacketSender.getInstance().sendPlay(roomId, tableId, selectedCards);
    }

    // === Input ===
    boolean mustPlayThree = false;

    /**
     * While playing, reads the key state array. Index 6 moves forward and index 4 moves back;
     * index 2 toggles selection; index 8 starts or ends arranging. Other keys go on to BaseScreen.
     */
    public final void handleInput()
    {
        // In the lobby (playing false) only the base class handles input.
        if (playing)
        {
            // In normal mode this moves the cursor and wraps it. Example with 13 cards: cursor 12
            // becomes 13 and wraps to 0. The second test catches a cursor of -1 left by reset.
            if (Display2.keys[6])
            {
                // each press acts once, not once per frame while the key is down
                Display2.keys[6] = false;
                Vector myCards = ((Player2) players.elementAt(seatOrder[0])).items;
                // selectedIndex -1 means normal mode; any other value means a card is being moved
                // to rearrange the hand.
                if (selectedIndex == -1)
                {
                    cursor++;
                    if (cursor >= myCards.size())
                    {
                        cursor = 0;
                    }
                    if (cursor < 0)
                    {
                        cursor = myCards.size() - 1;
                    }
                }
                else if (selectedIndex < myCards.size() - 1)
                {
                    // In arrange mode the moved card swaps with its right neighbour and the cursor
                    // follows it. The last position does not move.
                    Card tmp = (Card) myCards.elementAt(selectedIndex + 1);
                    myCards.setElementAt(myCards.elementAt(selectedIndex), selectedIndex + 1);
                    myCards.setElementAt(tmp, selectedIndex);
                    selectedIndex++;
                    cursor = selectedIndex;
                }
                Display2.playClick();
            }
            else if (Display2.keys[4])
            {
                Display2.keys[4] = false;
                Vector myCards = ((Player2) players.elementAt(seatOrder[0])).items;
                if (selectedIndex == -1)
                {
                    cursor--;
                    if (cursor >= myCards.size())
                    {
                        cursor = 0;
                    }
                    if (cursor < 0)
                    {
                        cursor = myCards.size() - 1;
                    }
                }
                else if (selectedIndex > 0)
                {
                    Card tmp = (Card) myCards.elementAt(selectedIndex - 1);
                    myCards.setElementAt(myCards.elementAt(selectedIndex), selectedIndex - 1);
                    myCards.setElementAt(tmp, selectedIndex);
                    selectedIndex--;
                    cursor = selectedIndex;
                }
                Display2.playClick();
            }

            // If a card is being moved, this key only ends arrange mode. Otherwise it toggles
            // selection of the card under the cursor.
            if (Display2.keys[2])
            {
                Display2.keys[2] = false;
                Display2.playClick();
                if (selectedIndex != -1)
                {
                    selectedIndex = -1;
                    return;
                }
                toggleCardSelect();
            }
            // A selected card under the cursor is unselected instead of being moved. An unselected
            // one enters arrange mode at the cursor position.
            if (Display2.keys[8])
            {
                Display2.keys[8] = false;
                Display2.playClick();
                Vector myCards = ((Player2) players.elementAt(seatOrder[0])).items;
                if (myCards.size() == 0)
                {
                    return;
                }
                Card card = (Card) myCards.elementAt(cursor);
                if (card.selected)
                {
                    toggleCardSelect();
                    return;
                }
                selectedIndex = cursor;
            }
        }
        // Always reaches the base class at the end, so soft keys keep working during play. The
        // early returns above skip it for that tick.
        super.handleInput();
    }

    /**
     * Index in the local hand of the card being rearranged, or -1. While it is set, animate
     * shows only the done button.
     */
    int selectedIndex = -1;

    // === Tick update (animation + menu state + countdown) ===
    public final void animate()
    {
        // Runs once per tick. Order: ready cooldown, card easing, turn timeout, and last the menu
        // selection built from the resulting state.
        if (readyCountdown > 0)
        {
            readyCountdown--;
        }
        // Easing: the shift binds looser than the minus, so each tick adds half the remaining
        // distance, rounded down. Example: drawX 0 toward 100 goes 50, 75, 87, 93. At a distance
        // of 1 the step is 0, so the value can stop short; paint fixes this by copying drawX/drawY
        // into the target once animating is false.
        if (drawX != targetX)
        {
            drawX += targetX - drawX >> 1;
        }
        if (drawY != targetY)
        {
            drawY += targetY - drawY >> 1;
        }
        // The animation counts as finished within 10 px on both axes. paint then snaps the target
        // to the current position.
        if (Display2.abs(targetX - drawX) < 10 && Display2.abs(targetY - drawY) < 10)
        {
            animating = false;
        }

        // When the deadline passes on the local turn, a pass is sent automatically and the turn is
        // cleared, so it is sent once. Resetting deadline to 0 stops the check until a server
        // event sets a new deadline.
        if (deadline != 0L)
        {
            currentTime = System.currentTimeMillis();
            if (currentTime > deadline)
            {
                if (currentPlayerId == GameMidlet.localPlayer.id)
                {
                    currentPlayerId = -1;
                    PacketSender.getInstance().sendPass(roomId, tableId);
                }
                deadline = 0L;
            }
        }

        // Lobby menus: the owner sees "Start", everyone else sees the ready toggle.
        if (!playing)
        {
            leftCommand = idleMenuButton;
            if (ownerId == GameMidlet.localPlayer.id)
            {
                rightCommand = startButton;
                startButton.label = "Bắt đầu";

                // All others count as ready only if every slot is filled and every non-local
                // player is ready. An empty slot (id -1) blocks the blinking.
                boolean allReady = true;

                for (int i = 0; i < players.size(); i++)
                {
                    Player2 player = (Player2) players.elementAt(i);

                    if (player.id == -1)
                    {
                        allReady = false;
                    }
                    else if (player.id != GameMidlet.localPlayer.id)
                    {
                        if (!player.ready)
                        {
                            allReady = false;
                        }
                    }
                }

                if (allReady)
                {
                    // Blinks by blanking the label on frames where frameCounter % 10 is 8 or 9, so
                    // 2 of every 10 frames.
                    if (Display2.frameCounter % 10 > 7)
                    {
                        startButton.label = "";
                    }
                }
            }
            else
            {
                // For a non-owner the label blinks while not ready. Once ready, the label becomes
                // the un-ready text, and the key stays hidden until readyCountdown, set to 100 by
                // tryReady, reaches 0.
                rightCommand = readyButton;
                readyButton.label = "Sẵn sàng";
                for (int i = 0; i < players.size(); i++)
                {
                    Player2 player = (Player2) players.elementAt(i);
                    if (player.id == GameMidlet.localPlayer.id)
                    {
                        if (!player.ready)
                        {
                            if (Display2.frameCounter % 10 > 7)
                            {
                                readyButton.label = "";
                            }
                        }
                        else
                        {
                            readyButton.label = "Không s.sàng";
                            if (readyCountdown == 0)
                            {
                                rightCommand = readyButton;
                            }
                            else
                            {
                                rightCommand = null;
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // Arrange mode hides every other key, so the player must finish arranging before
            // playing, passing or opening the menu.
            if (selectedIndex != -1)
            {
                leftCommand = null;
                centerCommand = null;
                rightCommand = arrangeDoneButton;
                return;
            }
            leftCommand = inGameMenuButton;
            // After the round ends only "Continue" is offered; the turn menus below are skipped.
            if (roundEnded)
            {
                leftCommand = null;
                rightCommand = continueButton;
            }
            else if (currentPlayerId == GameMidlet.localPlayer.id)
            {
                // On the local turn, pass is always offered. Play appears only when at least one
                // card is selected and the selection has a recognised type.
                centerCommand = passButton;
                if (((Player2) players.elementAt(seatOrder[0])).getSelectedCards().length > 0)
                {
                    if (selectedType != -1)
                    {
                        rightCommand = playButton;
                    }
                    else
                    {
                        rightCommand = null;
                    }
                }
                else
                {
                    rightCommand = null;
                }
                return;
            }
            else
            {
                centerCommand = null;
                rightCommand = null;
                return;
            }
        }

        // Reached only in the lobby branch; the lobby never uses a centre key.
        centerCommand = null;
    }

    // === Render toàn bộ màn bàn ===
    public final void paint(Graphics g)
    {
        // The table label and bet are drawn straight on screen only when the width is above 150
        // px.
        drawTableBackground(g);

        if (Display2.screenWidth > 150)
        {
            TextRenderer.regular.drawString(g, "Phòng " + roomId + " Bàn " + tableId, Display2.centerX, Display2.centerY - 30, 2);
            TextRenderer.regular.drawString(g, "Cược: " + bet + " " + "gold" + "", Display2.centerX, Display2.centerY - 15, 2);
        }

        // Cards are drawn each frame at drawX/drawY. Once they stop moving they are also drawn
        // into buffer and the target is pinned to the current position, which ends any easing left
        // over from rounding.
        if (tableCards != null && tableCards.size() != 0)
        {
            paintTableCards(g);
            if (!animating)
            {
                paintTableCards(buffer.getGraphics());
                targetX = drawX;
                targetY = drawY;
            }
        }
        // Seats are drawn from position 3 down to 0, so the local seat at the bottom is painted
        // last and lies on top of anything it overlaps.
        for (int k = seatOrder.length - 1; k >= 0; k--)
        {
            Player2 player = (Player2) players.elementAt(seatOrder[k]);
            paintSeat(player.items, k, g, player);
        }
        // Cards revealed with revealCards(int, byte[]) are shown only during play.
        if (playing)
        {
            paintRevealedCards(g);
        }
        // Resets translation and clip to the full screen before the base class draws its own
        // parts, whatever earlier drawing changed.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        super.paint(g);
    }

    // Vẽ bài được lật giữa bàn: cách đều, giãn theo chiều ngang
    private void paintRevealedCards(Graphics g)
    {
        // Returns when there is nothing to show, covering the null set by beginRound.
        if (revealedCards == null || revealedCards.size() == 0)
        {
            return;
        }
        // Card spacing is (width - 60) / count + 1, capped at 12 px. Example: width 176 with 13
        // cards gives 116 / 13 + 1 = 9 px; with 3 cards it would be 39, so 12 is used.
        int cardWidth = (Display2.screenWidth - 60) / revealedCards.size() + 1;
        if (cardWidth > 12)
        {
            cardWidth = 12;
        }
        // Centres the row on the screen; the + 6 shifts it to suit how Card places its image.
        int startX = Display2.centerX - (cardWidth * revealedCards.size() >> 1) + 6;
        int cardY = Display2.centerY;
        for (int i = 0; i < revealedCards.size(); i++)
        {
            Card card = (Card) revealedCards.elementAt(i);
            card.x = startX;
            card.y = cardY;
            startX += cardWidth;
            // Narrow screens use the compact card image. Otherwise only the last card is drawn
            // whole with paintLast and the others overlap, drawn with paint.
            if (Display2.screenWidth < 150)
            {
                card.paintCompact(g);
            }
            else if (i == revealedCards.size() - 1)
            {
                card.paintLast(g);
            }
            else
            {
                card.paint(g);
            }
        }
    }

    // Vẽ bài đánh ra hiện tại (tableCards) tại drawX/drawY
    private void paintTableCards(Graphics g)
    {
        // Same spacing rule as paintRevealedCards (width - 60 over the card count plus one, at most
        // 12 px), but centred on the animated drawX/drawY.
        int cardWidth = (Display2.screenWidth - 60) / tableCards.size() + 1;
        if (cardWidth > 12)
        {
            cardWidth = 12;
        }
        // Example: drawX 88, spacing 12, 4 cards gives startX 88 - 24 + 6 = 70, so the cards sit
        // at 70, 82, 94 and 106.
        int startX = drawX - (cardWidth * tableCards.size() >> 1) + 6;
        int cardY = drawY;
        for (int i = 0; i < tableCards.size(); i++)
        {
            Card card = (Card) tableCards.elementAt(i);
            card.x = startX;
            card.y = cardY;
            startX += cardWidth;
            if (Display2.screenWidth < 150)
            {
                card.paintCompact(g);
            }
            else if (i == tableCards.size() - 1)
            {
                card.paintLast(g);
            }
            else
            {
                card.paint(g);
            }
        }
    }

    // Vẽ 1 ghế (seat player): avatar, tên, balance, bài up, countdown
    // seat: index graphical 0..3 (0 = mình ở dưới, 1 = phải, 2 = trên, 3 = trái)
    private void paintSeat(Vector cards, int seat, Graphics g, Player2 player)
    {
        // seat is the drawn position (0 bottom, 1 right, 2 top, 3 left); player is the occupant
        // found through seatOrder. Only seat 0 draws actual cards. The other seats show avatar,
        // name, balance, turn timer and rank or lobby marker, and are skipped when empty (id -1).
        int bottomY;
        int rightX;
        Image avatar;
        String timeLeft = "";
        // Remaining seconds of the turn. Before the deadline the difference is negative and is
        // negated for display. Example: 12.5 s left gives -12500 / 1000 = -12 (Java division
        // truncates), shown as "12".
        if (deadline != 0L)
        {
            long diff = (currentTime - deadline) / 1000L;
            timeLeft = timeLeft + (-diff);
        }
        // Local seat baseline: height - 50, but at least 180. On screens shorter than 180 it
        // becomes height - 10. Example: height 320 gives 270; 200 gives 180; 160 gives 150.
        if (seat == 0)
        {
            bottomY = Display2.screenHeight - 50;
            if (bottomY < 180)
            {
                bottomY = 180;
            }
            if (Display2.screenHeight < 180)
            {
                bottomY = Display2.screenHeight - 10;
            }
            if (player != null)
            {
                TextRenderer.regular.drawString(g, player.shortName, Display2.centerX + 4, bottomY - 50, 0);
                if ((avatar = RecordStorage.getAvatar(player.avatarId).image) != null)
                {
                    g.drawImage(avatar, Display2.centerX - 30, bottomY - 60, 0);
                }

                // The timer box is drawn only on the current player's seat, and not while
                // "Continue" is showing after the round.
                if (playing && player.id == currentPlayerId && rightCommand != continueButton)
                {
                    g.setColor(16776365);
                    g.fillRect(Display2.centerX - 10, bottomY - 66, 20, 15);
                    g.setColor(332544);
                    g.drawRect(Display2.centerX - 10, bottomY - 66, 20, 15);
                    TextRenderer.smallFont.drawString(g, timeLeft, Display2.centerX, bottomY - 65, 2);
                }
            }

            // Spacing for the local hand is clamped between 9 and 12 px. Example: width 128 with
            // 13 cards gives 68 / 13 + 1 = 6, raised to 9.
            if (playing && cards != null && cards.size() > 0)
            {
                String balanceStr = player.balances[NetworkClient.goldIndex] + "gold";
                TextRenderer.regular.drawString(g, balanceStr, Display2.centerX - 35, bottomY - 50, 1);
                int cardWidth = (Display2.screenWidth - 60) / cards.size() + 1;
                if (cardWidth > 12)
                {
                    cardWidth = 12;
                }
                if (cardWidth < 9)
                {
                    cardWidth = 9;
                }
                // Centres the hand across the full width. Screens 128 px wide or less shift it 16
                // px right.
                int startX = (Display2.screenWidth - cardWidth * cards.size() >> 1) + 6;
                if (Display2.screenWidth <= 128)
                {
                    startX += 16;
                }
                Card selCard = null;
                for (int i = 0; i < cards.size(); i++)
                {
                    Card card = (Card) cards.elementAt(i);
                    card.x = startX;
                    card.y = bottomY;
                    // Selected cards are raised 8 px; the card being rearranged is lowered 8 px,
                    // so the two states look different.
                    if (card.selected)
                    {
                        card.y -= 8;
                    }
                    if (i == selectedIndex)
                    {
                        card.y += 8;
                        selCard = card;
                    }
                    startX += cardWidth;
                    // A card is drawn whole when nothing covers it: the last card, a raised card,
                    // or the card just left of the lowered one being moved.
                    if (Display2.screenWidth < 150)
                    {
                        card.paintCompact(g);
                    }
                    else if (i == cards.size() - 1 || card.selected || i == selectedIndex - 1)
                    {
                        card.paintLast(g);
                    }
                    else
                    {
                        card.paint(g);
                    }
                    // The arrow above the card under the cursor moves by 2 px, depending on
                    // frameCounter % 10, to animate it.
                    if (i == cursor)
                    {
                        int arrowY = card.y - 52;
                        if (Display2.frameCounter % 10 > 4)
                        {
                            arrowY = card.y - 50;
                        }
                        g.drawImage(arrowImage, card.x - 29, arrowY, 0);
                    }
                }
                // While rearranging, two markers blink beside the card being moved on frames where
                // frameCounter % 10 is 7 to 9.
                if (selCard != null && Display2.frameCounter % 10 > 6)
                {
                    TextRenderer.regular.drawString(g, "$", selCard.x - 40, selCard.y - 30, 0);
                    TextRenderer.regular.drawString(g, "#", selCard.x - 10, selCard.y - 30, 0);
                }
            }
            if (playing)
            {
                if (player.status != -1)
                {
                    // During play a finished player's rank strip row (17 * status) is drawn above
                    // the seat; status -1 means no rank yet.
                    g.drawRegion(markerImage, 0, 17 * player.status, 100, 17, 0, Display2.centerX, bottomY - 10, 17);
                }
            }
            else
            {
                // In the lobby the seat shows its balance plus the owner icon or, for other
                // players, the ready icon.
                String balanceStr = player.balances[NetworkClient.goldIndex] + " " + "gold";
                TextRenderer.regular.drawString(g, balanceStr, Display2.centerX + 4, bottomY - 37, 0);
                if (player.id == ownerId)
                {
                    g.drawImage(statusImages[6], Display2.centerX - 35, bottomY - 28, 0);
                }
                else if (player.ready)
                {
                    g.drawImage(statusImages[5], Display2.centerX - 35, bottomY - 28, 0);
                }
            }
        }
        // Left seat: avatar, name and balance at the left edge on the table's middle line. Here
        // bottomY is reused as the x origin 0.
        if (seat == 3 && player.id != -1)
        {
            bottomY = 0;
            if ((avatar = RecordStorage.getAvatar(player.avatarId).image) != null)
            {
                g.drawImage(avatar, bottomY, Display2.centerY - 60, 0);
            }
            if (player != null)
            {
                TextRenderer.regular.drawString(g, player.shortName, bottomY + 5, Display2.centerY - 20, 0);
                if (player.id == currentPlayerId && rightCommand != continueButton)
                {
                    g.setColor(16776365);
                    g.fillRect(bottomY + 5, Display2.centerY + 10, 20, 15);
                    g.setColor(332544);
                    g.drawRect(bottomY + 5, Display2.centerY + 10, 20, 15);
                    TextRenderer.smallFont.drawString(g, timeLeft, bottomY + 10 + 5, Display2.centerY + 10 + 1, 2);
                }
                String balanceStr = player.balances[NetworkClient.goldIndex] + " " + "gold";
                TextRenderer.regular.drawString(g, balanceStr, bottomY + 5, Display2.centerY - 6, 0);

                if (playing)
                {
                    if (player.status != -1)
                    {
                        // The rank strip here uses a different transform value than the bottom
                        // seat, so it is drawn rotated beside the left seat.
                        g.drawRegion(markerImage, 0, 17 * player.status, 100, 17, 5, 10, Display2.centerY, 6);
                    }
                }
                else if (player.id == ownerId)
                {
                    g.drawImage(statusImages[6], bottomY + 5, Display2.centerY + 10, 0);
                }
                else if (player.ready)
                {
                    g.drawImage(statusImages[5], bottomY + 5, Display2.centerY + 10, 0);
                }
            }
        }

        // Top seat: same parts as the others, at fixed positions near y = 0 around the centre.
        if (seat == 2 && player.id != -1)
        {
            bottomY = 0;
            if ((avatar = RecordStorage.getAvatar(player.avatarId).image) != null)
            {
                g.drawImage(avatar, Display2.centerX - 30, 1, 0);
            }
            if (player != null)
            {
                TextRenderer.regular.drawString(g, player.shortName, Display2.centerX + 4, 7, 0);
                if (player.id == currentPlayerId && rightCommand != continueButton)
                {
                    g.setColor(16776365);
                    g.fillRect(Display2.centerX - 10, 35, 20, 15);
                    g.setColor(332544);
                    g.drawRect(Display2.centerX - 10, 35, 20, 15);
                    TextRenderer.smallFont.drawString(g, timeLeft, Display2.centerX, 36, 2);
                }
                String balanceStr = player.balances[NetworkClient.goldIndex] + " " + "gold";
                TextRenderer.regular.drawString(g, balanceStr, Display2.centerX + 4, 21, 0);

                if (playing)
                {
                    if (player.status != -1)
                    {
                        g.drawRegion(markerImage, 0, 17 * player.status, 100, 17, 0, Display2.centerX, 5, 17);
                    }
                }
                else if (player.id == ownerId)
                {
                    g.drawImage(statusImages[6], Display2.centerX - 35, 33, 0);
                }
                else if (player.ready)
                {
                    g.drawImage(statusImages[5], Display2.centerX - 35, 33, 0);
                }
            }
        }

        // Right seat: positions count back from width + 20, so the avatar starts 30 px in from the
        // right edge.
        if (seat == 1 && player.id != -1)
        {
            rightX = Display2.screenWidth + 20;
            if ((avatar = RecordStorage.getAvatar(player.avatarId).image) != null)
            {
                g.drawImage(avatar, rightX - 50, Display2.centerY - 60, 0);
            }
            if (player != null)
            {
                TextRenderer.regular.drawString(g, player.shortName, rightX - 20, Display2.centerY - 20, 1);
                if (player.id == currentPlayerId && rightCommand != continueButton)
                {
                    g.setColor(16776365);
                    g.fillRect(rightX - 35 - 10, Display2.centerY + 10, 20, 15);
                    g.setColor(332544);
                    g.drawRect(rightX - 35 - 10, Display2.centerY + 10, 20, 15);
                    TextRenderer.smallFont.drawString(g, timeLeft, rightX - 35, Display2.centerY + 10 + 1, 2);
                }
                String balanceStr = player.balances[NetworkClient.goldIndex] + " " + "gold" + ".";
                TextRenderer.regular.drawString(g, balanceStr, rightX - 20, Display2.centerY - 6, 1);
                if (playing)
                {
                    if (player.status != -1)
                    {
                        g.drawRegion(markerImage, 0, 17 * player.status, 100, 17, 6, Display2.screenWidth - 30, Display2.centerY, 6);
                    }
                }
                else if (player.id == ownerId)
                {
                    g.drawImage(statusImages[6], rightX - 20, Display2.centerY + 10, 24);
                }
                else if (player.ready)
                {
                    g.drawImage(statusImages[5], rightX - 20, Display2.centerY + 10, 24);
                }
            }
        }
    }

    // === Sự kiện từ server ===

    // Server: bắt đầu vòng mới — set playing, sort bài, đặt id vào seat phù hợp
    public final void beginRound(int firstPlayerId, byte turnSecs, Vector cards)
    {
        // Starts a round from the server's deal. cards is the local hand; each player's status is
        // set to -1 (no rank).
        playing = true;
        mustPlayThree = false;
        // The opening rule applies only when the local player leads and the hand has the card with
        // value 0. The scan stops at the first match.
        if (forceMoveRule && firstPlayerId == GameMidlet.localPlayer.id)
        {
            for (int i = 0; i < cards.size(); i++)
            {
                if (((Card) cards.elementAt(i)).value == 0)
                {
                    System.out.println("FORCE MOVE 3B");
                    mustPlayThree = true;
                    break;
                }
            }
        }
        // Clears the revealed cards and the table combination, so the first play of the round is
        // compared with nothing.
        revealedCards = null;
        tableCards = new Vector();
        lastComboType = -1;
        lastCards = new byte[0];
        roundEnded = false;
        // Sorts the local hand by value before it becomes the player's items, so the hand starts
        // in order for cursor movement.
        sortByValue(cards);
        String firstName = "";
        int activeCount = 0;
        // One pass counts filled seats, finds the first player's name for the popup, and gives
        // each player a hand.
        for (int i = 0; i < players.size(); i++)
        {
            Player2 player = (Player2) players.elementAt(i);
            player.status = -1;
            if (player.id != -1)
            {
                activeCount++;
            }
            if (player.id == firstPlayerId)
            {
                firstName = player.name;
            }
            // Other players get 13 placeholder cards of value -1; only the local player receives
            // real cards, and their index goes into seatOrder[0].
            if (player.id != GameMidlet.localPlayer.id)
            {
                player.items = new Vector();
                // The placeholder count is fixed at 13 for every non-local player, occupied or
                // empty.
                for (int j = 0; j < 13; j++)
                {
                    player.items.addElement(new Card((byte) -1));
                }
            }
            else
            {
                player.items = cards;
                seatOrder[0] = i;
            }
        }
        // Same seat rotation as arrangeSeats, done again here because the local player's index is
        // known from this deal.
        int idx = seatOrder[0] + 1;
        for (int i = 1; i < seatOrder.length; i++)
        {
            if (idx >= players.size())
            {
                idx = 0;
            }
            seatOrder[i] = idx++;
        }

        // Two-player layout, as in arrangeSeats: the only opponent is swapped into position 2 so
        // they sit opposite.
        if (activeCount == 2)
        {
            if (((Player2) players.elementAt(seatOrder[1])).id != -1)
            {
                int tmp = seatOrder[2];
                seatOrder[2] = seatOrder[1];
                seatOrder[1] = tmp;
            }
            else if (((Player2) players.elementAt(seatOrder[3])).id != -1)
            {
                int tmp = seatOrder[2];
                seatOrder[2] = seatOrder[3];
                seatOrder[3] = tmp;
            }
        }

        // The turn length from the server is kept so later turns reuse it. The first deadline is
        // now plus that many seconds.
        turnSeconds = turnSecs;
        deadline = System.currentTimeMillis() + (turnSecs * 1000);
        // The pass key is shown at once on the local lead; animate rebuilds the menus on the
        // next tick.
        if (firstPlayerId == GameMidlet.localPlayer.id)
        {
            centerCommand = passButton;
        }
        Popup2 popup = new Popup2();
        popup.setText(firstName + " đi trước.");
        popup.show(20, -1);
        lastComboType = -1;
        lastCards = new byte[0];
        // The cursor starts on the third card of the hand.
        cursor = 2;
        currentPlayerId = firstPlayerId;
    }

    // Server: ai đó đã đánh bài -> layout hand hoặc remove từ hand mình
    public final void onCardsPlayed(int playerId, byte[] cards, int nextPlayerId)
    {
        // Any play ends the opening rule, whoever made it.
        mustPlayThree = false;
        // Finds the drawn position of the player who played. If no seat matches, seat ends at 4
        // and layoutTableCards keeps the old start point.
        int seat = 0;
        if (playerId != GameMidlet.localPlayer.id)
        {
            while (seat < 4)
            {
                if (((Player2) players.elementAt(seatOrder[seat])).id == playerId)
                {
                    break;
                }
                seat++;
            }
            // For other players the server's card values are laid out directly.
            layoutTableCards(cards, seat);
        }
        else
        {
            // For the local player the animation uses selectedCards. Each hand card whose value matches
            // one of the server's cards is then removed.
            layoutTableCards(selectedCards, 0);
            Vector myCards = ((Player2) players.elementAt(seatOrder[0])).items;
            // Walks the hand backwards so removing index i does not shift cards that are not
            // checked yet.
            for (int i = myCards.size() - 1; i >= 0; i--)
            {
                Card card = (Card) myCards.elementAt(i);
                for (int j = 0; j < cards.length; j++)
                {
                    if (card.value == cards[j])
                    {
                        myCards.removeElementAt(i);
                    }
                }
            }

            // Moves the cursor to the first card, because the old position may now be past the end
            // of the shorter hand.
            cursor = 0;
        }
        // Moves the turn to nextPlayerId. On the local turn the centre key is pass when nothing is
        // selected and play otherwise.
        currentPlayerId = nextPlayerId;
        if (currentPlayerId == GameMidlet.localPlayer.id)
        {
            if (((Player2) players.elementAt(seatOrder[0])).getSelectedCards().length == 0)
            {
                centerCommand = passButton;
            }
            else
            {
                centerCommand = playButton;
            }
        }
        else
        {
            centerCommand = null;
        }
        // A turn length of 0, for example when beginRound was never called, falls back to 30
        // seconds. Example: 30 gives a deadline 30000 ms from now.
        if (turnSeconds == 0)
        {
            turnSeconds = 30;
        }
        deadline = System.currentTimeMillis() + (turnSeconds * 1000);
    }

    // Server: gán bàn (id phòng, id bàn, owner, bet, players)
    public final void setRoom(byte rId, byte tId, int ownerId, int bet, Vector players)
    {
        // Adopts the server's player vector directly; later setPlayer, resetPlayer and setReady
        // calls change these Player2 objects in place.
        roomId = rId;
        tableId = tId;
        this.bet = bet;
        this.players = players;
        this.setOwner(ownerId);
        // Stores the local player's index in players as localPlayerIndex; tryReady reads the ready
        // flag at that index.
        for (int i = 0; i < players.size(); i++)
        {
            if (((Player2) players.elementAt(i)).id == GameMidlet.localPlayer.id)
            {
                localPlayerIndex = i;
                break;
            }
        }
        // Seats are arranged after players is set, since arrangeSeats reads it.
        arrangeSeats();
    }

    // Sắp seatOrder dựa trên id của mình trong players list (để mình luôn seat 0)
    private void arrangeSeats()
    {
        // Rebuilds seatOrder. The local player goes to position 0, and the next indexes, wrapping
        // around players, fill positions 1 to 3.
        int activeCount = 0;
        for (int i = 0; i < players.size(); i++)
        {
            Player2 player = (Player2) players.elementAt(i);
            if (player.id != -1)
            {
                activeCount++;
            }
            if (player.id == GameMidlet.localPlayer.id)
            {
                seatOrder[0] = i;
            }
        }
        // Example with players of size 4 and the local player at index 2: seatOrder becomes 2, 3,
        // 0, 1. Index 4 wraps to 0.
        int idx = seatOrder[0] + 1;
        for (int i = 1; i < seatOrder.length; i++)
        {
            if (idx >= players.size())
            {
                idx = 0;
            }
            seatOrder[i] = idx++;
        }

        // With exactly two filled seats the opponent is moved to position 2 (top). Example:
        // seatOrder 2, 3, 0, 1 with only index 3 filled besides the local player becomes 2, 0, 3,
        // 1.
        if (activeCount == 2)
        {
            if (((Player2) players.elementAt(seatOrder[1])).id != -1)
            {
                int tmp = seatOrder[2];
                seatOrder[2] = seatOrder[1];
                seatOrder[1] = tmp;
            }
            else if (((Player2) players.elementAt(seatOrder[3])).id != -1)
            {
                int tmp = seatOrder[2];
                seatOrder[2] = seatOrder[3];
                seatOrder[3] = tmp;
            }
        }
    }

    /**
     * When true, tryReady refuses to change ready state.
     */
    public boolean inRound;
    /**
     * Current table bet. It is checked against balances before ready and start, and shown in the
     * status lines.
     */
    private int bet;
    /**
     * Id of the table owner. It selects start or ready menus, owner icons and the owner-only
     * action menu items.
     */
    private int ownerId;

    // Set chủ bàn, đồng thời mark ai là owner
    public final void setOwner(int playerId)
    {
        // Marks the owner ready as well, so the ready counts in tryStartGame and animate never
        // wait for the owner.
        ownerId = playerId;
        for (int i = 0; i < players.size(); i++)
        {
            Player2 player = (Player2) players.elementAt(i);
            if (player.id == ownerId)
            {
                player.ready = true;
            }
        }
    }

    // Chuyển phím cho NameScreen rồi xử lý mặc định
    public final void keyPressed(int keyCode)
    {
        // Hands every key code to NameScreen together with this table before the base class
        // handles it.
        NameScreen.getInstance().handleKey(keyCode, this);
        super.keyPressed(keyCode);
    }

    // Vẽ thông tin phòng/bàn/cược lên buffer nền
    public final void drawStatus()
    {
        // Redraws the table background through resetBuffer and writes the room, table and bet text
        // into buffer (wide screens only), so it stays until the next redraw.
        resetBuffer();
        Graphics g = buffer.getGraphics();
        if (Display2.screenWidth > 150)
        {
            TextRenderer.regular.drawString(g, "Phòng " + roomId + " Bàn " + tableId, Display2.centerX, Display2.centerY - 30, 2);
            TextRenderer.regular.drawString(g, "Cược: " + bet + " " + "gold" + "", Display2.centerX, Display2.centerY - 15, 2);
        }
    }

    // Server: đổi lượt chơi. actionPlayerId là người bỏ lượt (hoặc đã rời bàn), playerId là người tới lượt
    public final void onTurnChanged(int actionPlayerId, int playerId, boolean fullRedraw)
    {
        // Finds the drawn position of the player who passed or left. When that is the local
        // player, position 0 is used.
        int seat = 0;
        // fullRedraw redraws the status text first and then clears the table combination below, so
        // the next player leads freely.
        if (fullRedraw)
        {
            drawStatus();
        }
        if (actionPlayerId != GameMidlet.localPlayer.id)
        {
            while (seat < 4)
            {
                if (((Player2) players.elementAt(seatOrder[seat])).id == actionPlayerId)
                {
                    break;
                }
                seat++;
            }
        }
        String name = "";
        for (int i = 0; i < players.size(); i++)
        {
            Player2 player = (Player2) players.elementAt(i);
            if (player.id == actionPlayerId)
            {
                name = player.name;
                break;
            }
        }

        // A player id not found in players (for example one already removed by resetPlayer) gives
        // an empty name, and the message then reads as leaving instead of passing.
        String msg = name.equals("") ? "Rời bàn" : "Bỏ lượt";

        // The popup is shown only while this table is the active screen; the state changes below
        // happen either way.
        if (Display2.currentScreen == getInstance())
        {
            Popup2 popup = new Popup2();
            popup.setText(msg);
            popup.show(60, seat);
        }

        currentPlayerId = playerId;
        if (fullRedraw)
        {
            tableCards = new Vector();
            lastComboType = -1;
            lastCards = new byte[0];
        }
        // Same centre-key rule as onCardsPlayed: pass when nothing is selected, otherwise play.
        if (currentPlayerId == GameMidlet.localPlayer.id)
        {
            if (((Player2) players.elementAt(seatOrder[0])).getSelectedCards().length == 0)
            {
                centerCommand = passButton;
            }
            else
            {
                centerCommand = playButton;
            }
        }
        else
        {
            centerCommand = null;
        }
        // Restarts the countdown with the stored turn length.
        deadline = System.currentTimeMillis() + (turnSeconds * 1000);
    }

    // Hiển thị bong bóng chat trên đầu 1 seat
    public final void showBubble(int playerId, String text)
    {
        // Resolves the sender's drawn position; the local player and unmatched ids end at 0 and 4.
        int seat = 0;

        if (playerId != GameMidlet.localPlayer.id)
        {
            while (seat < 4)
            {
                if (((Player2) players.elementAt(seatOrder[seat])).id == playerId)
                {
                    break;
                }
                seat++;
            }
        }
        int x;
        int y;
        int align = 0;
        // Each seat has its own anchor and alignment. Adding multiples of frameCounter moves the
        // bubble a little between calls.
        switch (seat)
        {
            case 0:
                y = Display2.screenHeight - 100 + 5 * (Display2.frameCounter % 4);
                x = Display2.centerX - 30 + 10 * (Display2.frameCounter % 6);
                align = -1;
                break;

            case 1:
                align = -1;
                y = Display2.centerY - 50 + 5 * (Display2.frameCounter % 4);
                x = Display2.screenWidth - 30;
                break;

            case 2:
                align = 1;
                y = 20 + 5 * (Display2.frameCounter % 4);
                x = Display2.centerX;
                break;

            case 3:
                align = -1;
                y = Display2.centerY - 50 + 5 * (Display2.frameCounter % 4);
                x = 30;
                break;

            // Position 4 (sender not found) puts the bubble in the table centre.
            default:
                y = Display2.centerY - 60;
                x = Display2.centerX;
                break;
        }
        Display2.drawBubble(text, x, y, align);
    }

    // Hiển thị popup text trên đầu 1 seat
    public final void showMessage(int playerId, String text)
    {
        // seat holds the seat position (0–4), found the same way as in showBubble; it is not a pixel
        // coordinate.
        int seat = 0;
        if (playerId != GameMidlet.localPlayer.id)
        {
            while (seat < 4)
            {
                if (((Player2) players.elementAt(seatOrder[seat])).id == playerId)
                {
                    break;
                }
                seat++;
            }
        }

        Popup2 popup = new Popup2();
        popup.setText(text);
        // The popup is bound to that seat position.
        popup.show(100, seat);
    }

    // Hiện bài của 1 người giữa bàn và xoá bài trên tay người đó
    public final void revealCards(int playerId, byte[] cards)
    {
        // Sorts the revealed cards with the card rules' own order before making the Card objects
        // for paintRevealedCards.
        CardRules.sortCards(cards);
        revealedCards = new Vector();
        for (int i = 0; i < cards.length; i++)
        {
            revealedCards.addElement(new Card(cards[i]));
        }
        // Empties the hand of the player whose cards are shown; seats with no items list are
        // skipped.
        for (int i = 0; i < players.size(); i++)
        {
            Player2 player = (Player2) players.elementAt(i);
            if (player.id == playerId && player.items != null)
            {
                player.items.removeAllElements();
            }
        }
    }

    // Server: người chơi về đích (thứ hạng, cộng tiền, cộng điểm)
    public final void onPlayerArrived(int playerId, byte rank, int balanceDelta, int scoreDelta)
    {
        // Searches only the four drawn positions, so players must have at least four entries and
        // seatOrder must be current.
        for (int i = 0; i < 4; i++)
        {
            Player2 player = (Player2) players.elementAt(seatOrder[i]);
            if (player.id != playerId)
            {
                continue;
            }
            player.status = rank;
            player.ready = false;
            // The score cannot go below zero. Example: score 5 with delta -8 gives 0. The balance
            // change is applied with no lower limit.
            int newScore = player.getScore() + scoreDelta;
            if (newScore < 0)
            {
                newScore = 0;
            }
            player.setScore(newScore);
            player.balances[NetworkClient.goldIndex] += balanceDelta;
            break;
        }

        // The message uses rank + 1, so rank 0 shows as "1".
        showMessage(playerId, "Tới " + (rank + 1));
    }

    // Server: vòng đã kết thúc — đặt roundEnded, đổi menu sang Tiếp tục
    public final void endRound()
    {
        // Only sets the flag. animate then swaps the menus to "Continue", and paintSeat hides
        // turn timers.
        roundEnded = true;
    }

    // Server: reset khách về default (rời bàn)
    public final void resetPlayer(int playerId)
    {
        // Turns the matching slot into an empty seat (id -1, blank name, zero score, not ready)
        // and keeps the object in players, so seat indexes stay stable.
        for (int i = 0; i < players.size(); i++)
        {
            Player2 player = (Player2) players.elementAt(i);
            if (player.id == playerId)
            {
                player.id = -1;
                player.setName("");
                player.setScore(0);
                player.ready = false;
            }
        }
    }

    // Server: clear sẵn sàng của tất cả
    public final void clearReady()
    {
        // Clears the ready flag of every slot, the owner included.
        for (int i = 0; i < players.size(); i++)
        {
            Player2 player = (Player2) players.elementAt(i);
            player.ready = false;
        }
    }

    // Server: set sẵn sàng cho 1 khách
    public final void setReady(int playerId, boolean isReady)
    {
        // Sets the flag on each slot with this id; an unknown id changes nothing.
        for (int i = 0; i < players.size(); i++)
        {
            Player2 player = (Player2) players.elementAt(i);
            if (player.id == playerId)
            {
                player.ready = isReady;
            }
        }
    }

    // Server: đổi mức cược -> clear ready và cập nhật + redraw status
    public final void setBet(int b)
    {
        // A new bet clears everyone's ready state, the owner included, so players must confirm
        // again at the new amount.
        bet = b;

        for (int i = 0; i < players.size(); i++)
        {
            Player2 player = (Player2) players.elementAt(i);
            player.ready = false;
        }

        // The status buffer is redrawn, so the new bet shows at once.
        drawStatus();
    }

    // Server: thông báo cho bàn và chuyển lượt về mình
    public final void showNotice(String message)
    {
        // Shows the text at seat position 0.
        Popup2 popup = new Popup2();
        popup.setText(message);
        popup.show(100, 0);
        // The server notice also hands the turn to the local player, so animate offers the
        // turn menus.
        currentPlayerId = GameMidlet.localPlayer.id;
    }

    // Server: kết thúc vòng (tham số không dùng)
    public final void endRound(boolean reset)
    {
        // Ends play. The ready and start menus come back on the next animate tick.
        playing = false;
    }

    // Gửi chat đến server và tự hiển thị popup của mình
    public final void sendChat(String message)
    {
        // Text that is empty after trimming is dropped without a request.
        if (message.trim().equals(""))
        {
            return;
        }

        // Sends the message to the server and shows it right away above the local seat.
        NetworkClient.getInstance().sendChat(roomId, tableId, message);
        showMessage(GameMidlet.localPlayer.id, message);
    }


    ///// Các hàm tĩnh được gọi từ các action /////

    static void showActionMenu(GameTable table)
    {
        // Builds the in-game action menu for table. Settings is only for the owner, kick only for
        // the owner with at least two filled seats, and add friend only with at least two filled
        // seats. Invite, messages and leave are always offered.
        MenuItem messageItem = new MenuItem("Tin nhắn", new OpenAction(table));
        MenuItem settingsItem = new MenuItem("Cài đặt", new SettingsAction(table));
        MenuItem leaveItem = new MenuItem("Rời bàn", new ExitAction(table));
        MenuItem kickItem = new MenuItem("Kick..", new KickPlayerAction(table));
        Vector menuItems = new Vector();
        // Filled seats are those with id other than -1; the local player counts too, so "more than
        // 1" means at least one other person.
        int activeCount = 0;
        for (int i = 0; i < table.players.size(); i++)
        {
            if (((Player2) table.players.elementAt(i)).id != -1)
            {
                activeCount++;
            }
        }
        if (table.ownerId == GameMidlet.localPlayer.id)
        {
            menuItems.addElement(settingsItem);
            if (activeCount > 1)
            {
                menuItems.addElement(kickItem);
            }
        }

        if (activeCount > 1)
        {
            menuItems.addElement(table.addFriendButton);
        }
        menuItems.addElement(table.inviteButton);
        menuItems.addElement(messageItem);
        menuItems.addElement(leaveItem);
        Display2.menu.show(menuItems, 0);
    }

    static void tryReady(GameTable table)
    {
        // Ready cannot change while inRound is true.
        if (table.inRound)
        {
            Display2.showMessage("Bạn không thể sẵn sàng do ván còn đang chơi");
            return;
        }
        // Reads the local player's current flag at localPlayerIndex, set by setRoom, and requests
        // the opposite state.
        boolean ready = !((Player2) table.players.elementAt(table.localPlayerIndex)).ready;
        if (ready)
        {
            // Becoming ready requires a balance of at least the bet. Example: bet 500 and balance
            // 300 shows a notice and sends nothing. Un-readying needs no balance.
            if (GameMidlet.localPlayer.balances[NetworkClient.goldIndex] < table.bet)
            {
                Display2.showMessage("Bạn không đủ tiền cược.");
                return;
            }
            // Starts a 100-tick cooldown. animate counts it down and keeps the un-ready key
            // hidden until it reaches 0.
            table.readyCountdown = 100;
        }
        Display2.showStatus("Đang sẵn sàng");
        // Only a request is sent; the ready flag changes locally when the server calls setReady.
        NetworkClient.getInstance().sendReady(table.roomId, table.tableId, ready);
    }

    static void showPasswordDialog(GameTable table)
    {
        Display2.inputDialog.show("Đặt mật khẩu", new SetPasswordAction(table), new CloseAction(table), 3);
        // Makes the password dialog the active dialog, so it is drawn and receives input.
        Display2.currentDialog = Display2.inputDialog;
    }
}
