/*
 * Runs a single five-seat card-and-betting table screen: it reacts to server events, keeps
 * per-seat cards, chips and turn state, animates dealing, and sends the local player's choices
 * back. Server callbacks (startRound, queueRound, applyBet, markSeatDone, finishRound,
 * loadState) write card data into the static cardValues and cardShown arrays and chip counts into
 * the shared GameState arrays. animate then advances the deal animation, timers and soft-key
 * buttons each frame, and paint draws from that same state. initTable must run before the rest,
 * since it sets players and mySeat, and most methods index GameState.stacks by mySeat.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PokerTable extends BaseScreen
  implements TableListener
{
  /**
   * Created lazily by getInstance; every caller then shares this one table.
   */
  private static PokerTable instance;
  private boolean active;
  /**
   * One Player2 per server seat, in server order; an id of -1 marks an empty seat, and
   * removePlayer keeps the entry in place rather than removing it.
   */
  public Vector players;
  public byte roomId;
  public byte tableId;
  /**
   * Filled by arrangeSeats: the local player's index first, then the following indices, wrapping
   * past the end of players.
   */
  private int[] slotOrder = new int[4];
  /**
   * Turn countdown in whole seconds: updateTimer stamps startTime, animate recomputes
   * elapsedSeconds during betting, and timeLimit comes from startRound.
   */
  private long elapsedSeconds;
  private long startTime;
  private int timeLimit;
  /**
   * Screen position of each of the five screen seats, set by initLayout; screen seat 2 is always
   * the local player.
   */
  public static int[] seatX;
  public static int[] seatY;
  /**
   * Indexed [server seat][card slot 0..4]; -1 marks a card this client cannot see or that was not
   * dealt.
   */
  private static int[][] cardValues;
  /**
   * Indexed [screen seat][card slot], unlike cardValues, so readers translate through seatOrder or
   * findSeatIndex.
   */
  private static boolean[][] cardShown;
  private static int cardSpacing = 9;
  private Card cardView;
  /**
   * These four flags pick which betting buttons animate offers, and server callbacks set or
   * clear them.
   */
  private boolean canCheck = false;
  private boolean canCall = false;
  private boolean canRaiseMore = false;
  private boolean betPhase = false;
  /**
   * Maps screen seat to server seat (index into players); -1 until rotateSeats fills it.
   */
  private int[] seatOrder;
  /**
   * The dealt card starts at originX, originY, and originY is negative, so the card enters from
   * above the screen; cursorX, cursorY track its current position.
   */
  private int originX;
  private int originY;
  private int cursorX;
  private int cursorY;
  /**
   * Player id that holds the turn; markSeatDone moves it on when that player drops out.
   */
  private int turnId;
  /**
   * Indexed by server seat; also set for seats that left or timed out, and counted by markSeatDone
   * to detect a single survivor.
   */
  private boolean[] foldedSeats;
  private int cardOffset;
  private boolean roundOver = false;
  /**
   * Set by clearRound; at the end of the second card pass animate swaps slots 0 and 1 for
   * every seat and clears it.
   */
  private boolean swapPending = false;
  /**
   * Set by applyRound and consumed by the next animate, which then starts dealing from the
   * seat of the GameState.nextPlayerId player.
   */
  private boolean queued = false;
  private boolean dealing = false;
  /**
   * True while a deal that started mid-table still has to wrap around to the seats before its
   * start.
   */
  private boolean wrapPending = false;
	private static Image[] images;
	private static Image successImage;
  
	private MenuItem menuButton;
	private MenuItem continueButton; 
	private boolean waiting = true;
	private MenuItem startButton;
	private MenuItem readyButton;
	private MenuItem optionsButton;
	private MenuItem friendButton;
	private MenuItem noCallButton;
	private MenuItem callButton; 
	private MenuItem noFollowButton;
	private MenuItem resumeButton;
	private MenuItem followButton;
	private MenuItem foldButton; 
	private MenuItem addButton; 
	private MenuItem noAddButton; 
	/**
	 * Target of the bet bubble animation, and the point where the pot total is drawn.
	 */
	private int bubbleBaseX = Display2.screenWidth / 2;
	private int bubbleBaseY = Display2.screenHeight / 4;
	private int bubbleX = 0;
	private int bubbleY = 0;
	private boolean showBubble = false;
	private String bubbleText = "";
	/**
	 * Player id (not seat index) whose chips blink and who may act; -1 when nobody is acting.
	 */
	private int activeSeatId = -1;
	/**
	 * Total the local player has committed in this betting round; lastBet holds the value at the
	 * last local action, and follow charges the difference.
	 */
	private int currentBet = 0;
  private int lastBet = 0;
	private int highestBet = 0;
	/**
	 * Set to 1 by applyBet once the local player has chips; while it is 1 and the local stack
	 * is zero, applyBet leaves currentBet unchanged.
	 */
	private int betLocked = 0;
	/**
	 * Frames left before the ready button reappears after readying; toggleReady sets 100 and
	 * animate counts down by one per frame.
	 */
	private int readyTimer;
	/**
	 * While not -1, animate hides the left button and skips all animation and timer work.
	 */
	private int pendingAction = -1;

  /**
   * Set by clearHand so that the first markSeatDone afterwards takes over activeSeatId whatever
   * player it names.
   */
  private boolean needsRefresh = false;
  private static Random random;
  /**
   * Screen seat receiving the animated card; a pass ends once it passes maxSeat, and seatLimit is
   * the maxSeat used for the wrapped second pass.
   */
  private int curSeat = 0;
	private int maxSeat = 4;
	private int seatLimit = 0;
	/**
	 * Card slot being dealt, 0 to 4; applyRound never raises it beyond 4.
	 */
	private int round = 0;
	/**
	 * Local stack at the start of the betting round, so startChips minus the current stack is what
	 * the local player has already put in.
	 */
	private int startChips = 0;
	/**
	 * Per-seat stack at the start of the hand, used by finishRound to report each seat's gain or
	 * loss.
	 */
	private int[] startStack = new int[5];
	/**
	 * Rounds that arrived while a deal was still animating; pendingRounds and pendingStates are
	 * parallel queues, while pendingNextId keeps only the latest next-player id.
	 */
	private Vector pendingRounds = new Vector();
	private Vector pendingStates = new Vector();
	private int pendingNextId = -1;
  /**
   * True after loadState, when the table was joined mid-hand; startRound and finishRound clear it.
   */
  private boolean simulated = false;
  private int tableStake;
  /**
   * Holds the owner id given to setOwner, which is not necessarily the local player; comparing it
   * with the local id decides who gets the start button.
   */
  private int ownerId;
  /**
   * Index of the local player in players; -1 until initTable finds it.
   */
  int mySeat = -1;

	static {

		// Slots 2 and 3 are never filled here. The two try blocks are separate, so a missing image
		// in the first does not stop successImage from loading. A failure inside a block skips the
		// rest of that block and leaves those slots null.
		images = new Image[7];
		try
		{
			images[0] = Image.createImage("/r0.png");
			images[1] = Image.createImage("/r1.png");
			images[4] = Image.createImage("/r2.png");
			images[5] = Image.createImage("/ready.png");
			images[6] = Image.createImage("/owner.png");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			Image.createImage("/arrowup.png");
			Image.createImage("/hand.png");
			Image.createImage("/toi.png");
			successImage = Image.createImage("/text_xito.png");
			Image.createImage("/r0.png");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		random =  new Random();
		random.setSeed(System.currentTimeMillis());
	}
	/**
	 * Not guarded against concurrent first calls; every later call returns the object made by the
	 * first.
	 */
	public static PokerTable getInstance() { 
    if (instance == null) {
      instance =  new PokerTable();
    }
    return instance;
  }

  /**
   * Wipes all hand state, giving every card slot -1 (initLayout uses 0) and zeroing the
   * round-start stacks. It needs seatOrder from the constructor, and clearRound reads
   * GameState.stacks[mySeat], so mySeat must already be set by initTable.
   */
  public final void reset() {
    round = 0;
    Display2.effects.removeAllElements();
    active = false;
    cardValues = new int[5][];
    cardShown = new boolean[5][];
    foldedSeats = new boolean[5];
    for (int i = 0; i < 5; i++) {
      cardValues[i] = new int[5];
      cardShown[i] = new boolean[5];
      foldedSeats[i] = false;
      for (int i1 = 0; i1 < 5; i1++) {
        cardValues[i][i1] = -1;
        cardShown[i][i1] = false;
      }
      seatOrder[i] = -1;
      GameState.startStacks[i] = 0;
    }
    roundOver = false;
    clearRound();
    clearHand();
  }
  /**
   * Replaces the player at a server seat, then rebuilds slotOrder and seatOrder so the screen
   * layout follows the change.
   */
  public final void setSeatPlayer(int index, Player2 player) {
    System.out.println(index);
    players.setElementAt(player, index);
    arrangeSeats();
    rotateSeats();
  }
  public final void openMessages() {
    Display2.messages.open(this);
  }
  public final void confirmLeave() {
    System.out.println("wwwww");
    // Both the "Có" item and the blank middle item run the same quit action; only "Không" cancels.
    ActionHandler action =  new QuitYesAction(this);
    Display2.messageBox.setup("Bạn có chắc muốn thoát? Nếu đang chơi bạn sẽ bị xử thua.", new MenuItem("Có", action), new MenuItem("", action), new MenuItem("Không",  new CloseRoomDialogAction(this)));
    Display2.currentDialog = Display2.messageBox;
  }
  /**
   * Screen seats run clockwise from top-left: 0 top-left, 1 mid-left, 2 bottom-centre for the
   * local player, 3 mid-right, 4 top-right. Narrow screens raise the top seats (y 20 at width 180
   * or less, 5 at 128 or less, where seat 2 also moves 10 px up), and landscape screens push the
   * side seats 30 px below centre.
   */
  private void initLayout() {
    seatOrder = new int[5];
    seatX = new int[5];
    seatY = new int[5];
    seatX[0] = 1;
    seatY[0] = 60;
    seatX[1] = 1;
    seatY[1] = Display2.centerY;
    seatX[2] = Display2.centerX - 35;
    seatY[2] = Display2.screenHeight - 70;
    seatX[3] = Display2.screenWidth - 60;
    seatY[3] = Display2.centerY;
    seatX[4] = Display2.screenWidth - 60;
    seatY[4] = 60;
    if (Display2.screenWidth <= 180) {
      seatY[0] = (seatY[4] = 20);
    }
    if (Display2.screenWidth <= 128) {
      seatY[0] = (seatY[4] = 5);
      seatY[2] =  Display2.screenHeight - 60;
    }
    if (Display2.screenWidth > Display2.screenHeight) {
      seatY[1] = (seatY[3] = Display2.centerY + 30);
    }
    cardValues = new int[5][];
    cardShown = new boolean[5][];
    foldedSeats = new boolean[5];
    for (int i = 0; i < 5; i++) {
      cardValues[i] = new int[5];
      cardShown[i] = new boolean[5];
      foldedSeats[i] = false;
      for (int i1 = 0; i1 < 5; i1++) {
        cardValues[i][i1] = 0;
        cardShown[i][i1] = false;
      }
      seatOrder[i] = -1;
    }
    // Parks the deal cursor at its start point so the first animated card begins off-screen.
    cursorX = originX;
    cursorY = originY;
  }

  /**
   * Picks bubble, card spacing and deal origin by screen width (180 px or less counts as small),
   * builds the card arrays through initLayout, then creates every soft-key item with its action
   * bound to this table.
   */
  public PokerTable()
  {
    super();
    layoutReady = true;
    bubbleBaseX = Display2.screenWidth / 2 - 5;
    if (Display2.screenWidth <= 180) {
      bubbleBaseY = Display2.screenHeight / 6 + 12;
      if (Display2.screenWidth <= 128) bubbleBaseY = 5;
      cardSpacing = 9;
      cardOffset = 26;
      cardOffset = 30;
      originX = (Display2.screenWidth / 2 + 13);
      originY = -32;
    } else {
      bubbleBaseY = (Display2.screenHeight / 6 + 20);
      cardSpacing = 10;
      cardOffset = 54;
      cardOffset = 25;
      originX = (Display2.screenWidth / 2);
      originY = -72;
    }
    initLayout();
    continueButton = new MenuItem("Tiếp tục",  new ContinueAction(this));
    optionsButton = new MenuItem("Menu",  new OptionsAction(this));
    menuButton = new MenuItem("Menu",  new MenuAction2(this));
    friendButton = new MenuItem("Kết bạn với",  new FriendAction(this));
    readyButton = new MenuItem("Sẵn sàng",  new ReadyAction2(this));
    startButton = new MenuItem("Bắt đầu",  new StartAction(this));   
    callButton = new MenuItem("Tố", new CallAction(this));
    noCallButton = new MenuItem("Ko tố", new NoCallAction(this));
    followButton = new MenuItem("Theo", new FollowAction(this));
    noFollowButton = new MenuItem("Ko theo", new NoFollowAction(this));    
    foldButton = new MenuItem("Up Bỏ",  new FoldAction(this));
    addButton = new MenuItem("Tố thêm",  new RefreshRoomAction(this));
    noAddButton = new MenuItem("Ko thêm",  new HideMenuAction(this));
    resumeButton = new MenuItem("Tiếp tục",  new ToggleMenuAction(this));
    leftCommand = menuButton;
  }

  /**
   * Ends the local turn: it restarts the countdown, removes all betting buttons and sends the
   * accumulated currentBet to the server, showing a loading notice until the server replies.
   */
  private void endTurn() {
    updateTimer();
    canCall = false;
    canCheck = false;
    canRaiseMore = false;
    centerCommand = null;
    rightCommand = null;
    Display2.showStatus("Xin chờ");
    Network.getInstance().sendBet(roomId, tableId, currentBet);
  }
  
	/**
	 * Handles one player's bet. The bubble shows what was added beyond the local player's own
	 * contribution; for example startChips 100, stack 80 and bet 50 give 50 - 20 = 30. These reads
	 * use the stacks from before this update, so they must come before chips are copied in. The
	 * pot (GameState.pot) is then rebuilt as the sum of round-start stacks minus current
	 * stacks. Finally the next player gets check buttons if the bet is 0 and call buttons
	 * otherwise.
	 */
	public final void applyBet(int bet, int[] chips, int playerId, int nextId) { 
    updateTimer();
    if (bet > highestBet)
      highestBet = bet;
    if (bet - (startChips - GameState.stacks[mySeat]) > 0) {
      bubbleText = new StringBuffer(String.valueOf(bet - (startChips - GameState.stacks[mySeat]))).toString();
      // The bubble starts beside the betting seat, and animate slides it toward the pot.
      int seat = findSeatIndex(playerId);
      bubbleX = seatX[seat] + Display2.screenWidth / 6;
      bubbleY = seatY[seat] + Display2.screenHeight / 6;
      showBubble = true;
    }
    // Joined mid-hand, or calling rather than raising: the bubble shows the whole bet instead of
    // the difference.
    if ((simulated) || (bet <= currentBet)) {
      bubbleText = new StringBuffer(String.valueOf(bet)).toString();
    }
    if (playerId != GameMidlet.localPlayer.id) {
      if (bet > 0) {
        // The popup text depends on the bet: 0 gives "Ko Tố", a first bet gives "Tố", more than
        // the current bet gives "Tố thêm", and anything else gives "Theo".
        if (currentBet == 0) {
          showMessage(playerId, new StringBuffer("Tố: ").append(bubbleText).toString());
        } else {
          if (bet > currentBet)
            showMessage(playerId, new StringBuffer("Tố thêm: ").append(bubbleText).toString());
          if (bet <= currentBet) {
            showMessage(playerId, new StringBuffer("Theo: ").append(bubbleText).toString());
          }
        }
      } else
        showMessage(playerId, "Ko Tố");
    }
    if (GameState.stacks[mySeat] > 0) {
      betLocked = 1;
    }
    if ((betLocked != 1) || (GameState.stacks[mySeat] != 0)) {
      currentBet = bet;
    }
    GameState.pot = 0;
    for (int i1 = 0; i1 < 5; i1++) {
      GameState.stacks[i1] = chips[i1];
      GameState.pot += GameState.startStacks[i1] - chips[i1];
    }
    activeSeatId = nextId;
    // The local buttons are offered only when the next player is local and a hand is running; in
    // every other case all betting buttons are cleared.
    if ((nextId == GameMidlet.localPlayer.id) && (!waiting)) {
      if (bet == 0) {
        canCheck = true;
        return;
      }
      canCall = true;
      return;
    }
    canCall = false;
    canCheck = false;
    canRaiseMore = false;
    centerCommand = null;
  }
  
	/**
	 * Records that playerId is out of the round and that nextId acts next (also stored in
	 * GameState.nextPlayerId). It marks that player's server seat as folded and counts the unfolded
	 * seats. When exactly one remains, the round ends, only on the first such call, and no buttons
	 * are changed; otherwise the local player gets the call buttons when nextId is theirs.
	 */
	public final void markSeatDone(int playerId, int nextId) {
    GameState.nextPlayerId = nextId;
    if (playerId == turnId) turnId = nextId;
    if ((needsRefresh) || (playerId == activeSeatId)) {
      needsRefresh = false;
      activeSeatId = nextId;
      updateTimer();
    }
    for (int j1 = 0; j1 < players.size(); j1++) {
      // Walks screen seats through seatOrder, so foldedSeats is set by server seat even though
      // players is searched in screen order.
      Player2 player = (Player2)players.elementAt(seatOrder[j1]);
      if (player.id == playerId) {
        foldedSeats[seatOrder[j1]] = true;
      }
    }
    int remaining = 0;
    for (int i2 = 0; i2 < players.size(); i2++) {
      if (!foldedSeats[i2]) {
        remaining++;
      }
    }
    boolean endRound = false;
    // the round ends once a single player is left
    if ((remaining == 1) && (!roundOver)) {
      roundOver = true;
      endRound = true;
    }
    if (!endRound) {
      if (nextId == GameMidlet.localPlayer.id) {
        canCall = true;
        return;
      }
      canCall = false;
      canCheck = false;
      canRaiseMore = false;
      centerCommand = null;
    }
  }

  // The local player always sits at screen seat 2; the others follow around the table.
  private void rotateSeats() {
    // Each pair of if statements covers one offset, either going forward or wrapping backward, so
    // the result is always seatOrder[(2 + k) % 5] = (mySeat + k) % 5. For example, with mySeat 1
    // the order becomes {4, 0, 1, 2, 3}.
    seatOrder[2] = mySeat;
    if (mySeat + 1 < 5) {
      seatOrder[3] = (mySeat + 1);
    }
    if (mySeat + 2 < 5) {
      seatOrder[4] = (mySeat + 2);
    }
    if (mySeat + 3 < 5) {
      seatOrder[0] = (mySeat + 3);
    }
    if (mySeat + 4 < 5) {
      seatOrder[1] = (mySeat + 4);
    }
    if (mySeat - 1 >= 0) {
      seatOrder[1] = (mySeat - 1);
    }
    if (mySeat - 2 >= 0) {
      seatOrder[0] = (mySeat - 2);
    }
    if (mySeat - 3 >= 0) {
      seatOrder[4] = (mySeat - 3);
    }
    if (mySeat - 4 >= 0)
      seatOrder[3] = (mySeat - 4);
  }

  /**
   * The owner's start request. It goes ahead only if at least one other seated player exists and
   * all of them are ready, the stake is above zero and the owner can cover it. The seats are then
   * re-rotated and the server is asked to start.
   */
  protected final void requestStart() {
    int readyCount = 0;
    int notReadyCount = 0;
    for (int j1 = 0; j1 < players.size(); j1++) {
      Player2 player = (Player2)players.elementAt(j1);
      if ((player.id != GameMidlet.localPlayer.id) && (player.id != -1)) {
        if (player.ready)
          readyCount++;
        else
          notReadyCount++;
      }
    }
    if ((readyCount == 0) || (notReadyCount > 0))
      return;
    if (tableStake <= 0) {
      Display2.showMessage("Bạn chưa đặt tiền cược.");
      return;
    }
    if (tableStake > GameMidlet.localPlayer.balances[NetworkClient.goldIndex]) {
      Display2.showMessage("Bạn không đủ tiền cược.");
      return;
    }

    rotateSeats(); 
    Display2.showStatus("Đang bắt đầu");
    NetworkClient.getInstance().sendStart(roomId, tableId);
  }

  /**
   * Lists every other seated player, skipping the local player and empty seats (id -1), each bound
   * to its own AddPlayerAction2.
   */
  protected final void showAddFriendMenu()
  {
    Vector actions = new Vector();
    for (int i = 0; i < players.size(); i++) {
      Player2 player = (Player2)players.elementAt(i);
      if ((player.id == GameMidlet.localPlayer.id) || (player.id == -1)) {
        continue;
      }
      actions.addElement(new MenuItem(player.name,  new AddPlayerAction2(this, player)));
    }
    Display2.menu.show(actions, 0);
  }

  /**
   * Same filtering as showAddFriendMenu, but each entry runs JoinSeatAction for that player.
   */
  protected final void showKickMenu()
  {
   Vector actions = new Vector();
    for (int i = 0; i < players.size(); i++) {
      Player2 player = (Player2)players.elementAt(i);
      if ((player.id == GameMidlet.localPlayer.id) || (player.id == -1)) {
        continue;
      }
      actions.addElement(new MenuItem(player.name,  new JoinSeatAction(this, player)));
    }

    Display2.menu.show(actions, 0);
  }

  /**
   * Negative amounts are dropped without any message; an amount above the balance of the current
   * currency shows the limit and is not sent.
   */
  public final void placeBet(int amount) {
    if (amount < 0) {
      return;
    }
    Display2.closePopups();
    if (amount > GameMidlet.localPlayer.balances[NetworkClient.goldIndex]) {
      Display2.showMessage(new StringBuffer("Bạn chỉ có ").append(GameMidlet.localPlayer.balances[NetworkClient.goldIndex]).append(" ").append("gold").append(". Bạn chỉ có thể đặt tối đa được bao nhiêu đây.").toString(), true);
      return;
    }
    NetworkClient.getInstance().sendBet(roomId, tableId, amount);
  }

  /**
   * Looks up this table's room by roomId to get its category, then offers one item per value in
   * that category; each CardPickAction receives the category and the value's index.
   */
  protected final void showStakeMenu()
  {
    byte category = ((CardType)RoomListScreen.getInstance().rooms
      .elementAt(RoomListScreen.getInstance().indexOfRoom(roomId)))
      .tier;
    Vector actions = new Vector();
    for (int i1 = 0; i1 < RoomListScreen.blinds[category].length; i1++) {
      actions.addElement(new MenuItem(new StringBuffer(String.valueOf(RoomListScreen.getInstance().tierNames[category])).append(": ").append(RoomListScreen.blinds[category][i1]).toString(),  new CardPickAction(this, category, i1)));
    }

    Display2.menu.show(actions, 0);
  }

  /**
   * While waiting or joined mid-hand, a player with no chips on the table leaves at once, and
   * otherwise is told their chips are returned before leaving. During a live hand the dialog warns
   * that the chips on the table are lost.
   */
  protected final void confirmStand()
  {
    ActionHandler action =  new LeaveAction2(this);
    if ((waiting) || (simulated)) {
      if (GameState.stacks[mySeat] == 0) {
        action.execute();
      } else {
        Display2.messageBox.setup(new StringBuffer("Tiền tẩy của bạn đã được lấy lại: ").append(GameState.stacks[mySeat]).toString(), null,
          new MenuItem("OK", action), null);
      }
    } else {
      Display2.messageBox.setup(
        "Nếu thoát bạn sẽ mất tiền tẩy.",  new MenuItem("Có", action), new MenuItem("", action),  new MenuItem("Không",  new CloseRoomDialogAction(this)));
    }
    Display2.currentDialog = Display2.messageBox;
  }

  /**
   * Offers a table size of 5, 4, 3 or 2 players, each through its own action.
   */
  protected final void showSeatCountMenu()
  {
    Vector actions = new Vector();
    actions.addElement(new MenuItem("Đầy đủ 5 người",  new FiveSeatsAction(this)));
    actions.addElement(new MenuItem("4 người",  new FourSeatsAction(this)));
    actions.addElement(new MenuItem("3 người",  new ThreeSeatsAction(this)));
    actions.addElement(new MenuItem("Solo 2 người",  new TwoSeatsAction(this)));

    Display2.menu.show(actions, 0);
  }

  /**
   * Restarts the turn countdown from the current second; both values are whole seconds since the
   * epoch.
   */
  private void updateTimer()
  {
    startTime = (System.currentTimeMillis() / 1000L);
    elapsedSeconds = (System.currentTimeMillis() / 1000L - startTime);
  }

  /**
   * Per-frame driver. In the lobby it chooses the owner or ready buttons; during a hand it picks
   * the betting buttons, moves the dealt card one step, handles the turn timeout and moves the bet
   * bubble. The betting buttons depend on the canCheck, canCall and canRaiseMore flags set by the
   * server callbacks.
   */
  public final void animate()
  {
    if (readyTimer > 0) {
      readyTimer -= 1;
    }
    if (!active) {
      leftCommand = optionsButton;
      centerCommand = null;
      // Only the table owner (ownerId) gets the start button; everyone else gets ready or unready.
      if (ownerId == GameMidlet.localPlayer.id) {
        rightCommand = startButton;
        startButton.label = "Bắt đầu";
        boolean allReady = true;
        for (int j1 = 0; j1 < players.size(); j1++) {
          Player2 player = (Player2)players.elementAt(j1);
          if (player.id == -1)
            allReady = false;
          else if ((player.id != GameMidlet.localPlayer.id) && 
            (!player.ready))
            allReady = false;
        }
        // blink the label once everyone is ready
        if ((allReady) && (Display2.frameCounter % 10 > 7))
          startButton.label = "";
      } else {
        rightCommand = readyButton;
        readyButton.label = "Sẵn sàng";
        for (int j1 = 0; j1 < players.size(); j1++) {
          Player2 player = (Player2)players.elementAt(j1);
          if (player.id == GameMidlet.localPlayer.id) {
            if (!player.ready) {
              if (Display2.frameCounter % 10 > 7)
                readyButton.label = "";
            } else {
              // Once readied, the button reads "Không s.sàng" and stays hidden until readyTimer
              // reaches 0.
              readyButton.label = "Không s.sàng";
              if (readyTimer == 0)
                rightCommand = readyButton;
              else
                rightCommand = null;
            }
          }
        }
      }
    } else {
      if (pendingAction != -1) {
        leftCommand = null;
        return;
      }
      leftCommand = menuButton;
      if (waiting) {
        leftCommand = null;
        rightCommand = continueButton;
      } else {
        rightCommand = null;
      }
    }
    if (active) {
      if (betPhase && !roundOver) {
        leftCommand = menuButton;
        // canCheck gives raise (only with chips left) and no-raise; canCall gives follow and fold,
        // or just no-follow when the local stack is empty; canRaiseMore gives raise-more and no-more.
        if (canCheck) {
          leftCommand = optionsButton;
          if (GameState.stacks[mySeat] > 0)
            rightCommand = callButton;
          else
            rightCommand = null;
          centerCommand = noCallButton;
        } else if (canCall) {
          leftCommand = optionsButton;
          if (GameState.stacks[mySeat] > 0) {
            rightCommand = followButton;
            centerCommand = foldButton;
          } else {
            rightCommand = noFollowButton;
          }
        } else if (canRaiseMore) {
          leftCommand = optionsButton;
          rightCommand = addButton;
          centerCommand = noAddButton;
        } else {
          leftCommand = optionsButton;
        }
      }
      else
      {
        leftCommand = optionsButton;
        rightCommand = null;
        centerCommand = null;
      }
      if (roundOver) {
        rightCommand = continueButton;
      }
      if (dealing) {
        // animate the dealt card towards the current seat
        if (queued) {
          queued = false;
          // A seat index above 0 means the deal starts mid-table. For example, start seat 3 gives
          // curSeat 3 and seatLimit 2, so seats 3 and 4 are served first and the wrapped pass then
          // serves 0 to 2.
          if (findSeatIndex(GameState.nextPlayerId) > 0) {
            curSeat = findSeatIndex(GameState.nextPlayerId);
            wrapPending = true;
            seatLimit = (curSeat - 1);
          }
          GameState.nextPlayerId = turnId;
        }
        int stepX = 0;
        int stepY = 0;
        // Rounds 0 and 1 test slot 0 because slot 1 is -1 for every seat except the local one
        // before the swap, so testing it would skip everyone else's second card.
        if ((cardValues[seatOrder[curSeat]][(round < 2 ? 0 : round)] != -1) && 
          (!foldedSeats[seatOrder[curSeat]])) {
          // The card closes half the remaining distance each frame. For example, a gap of 60 moves
          // 30, then 15, and so on, and the seat counts as reached once both steps are 1 or less.
          // A seat that is empty or folded gets zero steps, so the loop moves straight past it.
          stepX = (cursorX - (seatX[curSeat] + cardOffset / 2 + cardSpacing * (round + 1))) / 2;
          if (Display2.screenWidth > 176)
            stepY = (cursorY - (seatY[curSeat] - 6)) / 2;
          else {
            stepY = (cursorY - (seatY[curSeat] + 33)) / 2;
          }
          cursorX -= stepX;
          cursorY -= stepY;
        }
        if ((Math.abs(stepX) <= 1) && (Math.abs(stepY) <= 1)) {
          if ((cardValues[seatOrder[curSeat]][(round < 2 ? 0 : round)] != -1) && 
            (!foldedSeats[seatOrder[curSeat]])) {
            cardShown[curSeat][round] = true;
          }
          cursorX = originX;
          cursorY = originY;
          curSeat += 1;
          // Only round 0 wraps here into round 1, the second card pass, which is why the maxSeat
          // check below does not fire after the first pass.
          if ((curSeat > 4) && (round == 0)) {
            curSeat = 0;
            round += 1;
          }
          if (curSeat > maxSeat) {
            curSeat = 0;
            // After the swap, slot 0 holds the second card, hidden for other seats, and slot 1
            // holds the first, face-up card; finishRound and loadState rely on this layout.
            if ((round == 1) && (swapPending)) {
              for (int k1 = 0; k1 < 5; k1++) {
                int tmp = cardValues[k1][0];
                cardValues[k1][0] = cardValues[k1][1];
                cardValues[k1][1] = tmp;
              }
              swapPending = false;
              dealing = false;
              betPhase = true;
            }
            // Later rounds stop at the first wrap unless a mid-table start still needs its second
            // pass; maxSeat stays at seatLimit until clearRound or clearHand resets it.
            if (round > 1) {
              if (!wrapPending) {
                dealing = false;
                betPhase = true;
              } else {
                maxSeat = seatLimit;
                wrapPending = false;
              }
            }
          }
        }
      } else {
        cursorX = originX;
        cursorY = originY;
        if (pendingRounds.size() > 0) {
          rightCommand = resumeButton;
          centerCommand = null;
        }
      }
      if (betPhase && (!roundOver)) {
        elapsedSeconds = (System.currentTimeMillis() / 1000L - startTime);
        // When the turn runs out with no queued rounds and the turn is local, the local seat is
        // marked folded and the server is told to leave the turn without an amount.
        // Once folded, the seat sends nothing more while the server's answer is on its way.
        if ((timeLimit - elapsedSeconds < 0L) && 
          (pendingRounds.size() == 0) && 
          (!foldedSeats[mySeat]) &&
          (activeSeatId == GameMidlet.localPlayer.id)) {
          foldedSeats[mySeat] = true;
          Display2.showStatus("Xin chờ");
          Network.getInstance().fold(roomId, tableId);
          Display2.menu.visible = false;
        }
      } else {
        // Outside betting the start stamp keeps moving, so the countdown starts full when betting
        // begins.
        updateTimer();
      }
      if (showBubble) {
        bubbleX += (bubbleBaseX + 12 - bubbleX) / 2;
        bubbleY += (bubbleBaseY - bubbleY) / 2;
        if ((Math.abs(bubbleBaseX + 12 - bubbleX) / 2 <= 1) && (Math.abs(bubbleBaseY - bubbleY) / 2 <= 1))
          showBubble = false;
      }
      // The active branch always returns here, so the lines below run only when no hand is active.
      return;
    }
    leftCommand = optionsButton;
    canCall = false;
    canCheck = false;
    canRaiseMore = false;
  }

  /**
   * Per-betting-round reset: it clears the bet counters, takes startChips from the current stack
   * and starts a new deal animation with the full seat range.
   */
  private void clearRound()
  {
    currentBet = 0;
    lastBet = 0;
    startChips = GameState.stacks[mySeat];
    highestBet = 0;
    betLocked = 0;
    curSeat = 0;
    swapPending = true;
    dealing = true;

    maxSeat = 4;
    seatLimit = 0;
    wrapPending = false;
    betPhase = false;
  }

  /**
   * Turns a player id into a screen seat: it finds the player's index in players, then the screen
   * seat whose seatOrder holds that index. It returns -1 when the id is not at the table, and
   * callers such as paintMarker check for it.
   */
  private int findSeatIndex(int playerId)
  {
    for (int i1 = 0; i1 < 5; i1++) {
      int serverSeat = seatOrder[i1];
      int index = -1;
      for (int k1 = 0; k1 < players.size(); k1++) {
        Player2 player = (Player2)players.elementAt(k1);
        if (player.id == playerId) {
          index = k1;
          break;
        }
      }
      if (serverSeat == index)
      {
        return i1;
      }
    }
    return -1;
  }

  /**
   * Drawing order matters because later items overlap earlier ones: stake, cards, seats, pot,
   * balance, local bet, bubble, lobby markers, the moving card, and finally the base screen's own
   * drawing.
   */
  public final void paint(Graphics graphics)
  {
    drawTableBackground(graphics);
    if (Display2.screenWidth > 150)
      TextRenderer.bigFont.drawString(graphics, new StringBuffer("Tẩy: ").append(tableStake).append(" ").append("gold").toString(), Display2.centerX, Display2.centerY - 30, 2);
    if (active) {
      paintCards(graphics);
    }
    paintSeats(graphics);
    int offset = 0;
    if ((Display2.screenWidth <= 180) && (Display2.screenWidth <= 128)) {
      offset = -12;
    }

    if (active) {
      if (GameState.pot >= 0) {
        TextRenderer.smallFont.drawString(graphics, new StringBuffer(String.valueOf(GameState.pot)).toString(), bubbleBaseX - TextRenderer.smallFont
          .stringWidth(new StringBuffer(String.valueOf(GameState.pot)).toString()) / 2, bubbleBaseY, 0);
      }
    }

    if (Display2.screenWidth > 128) {
      TextRenderer.bigFont.drawString(graphics, new StringBuffer(String.valueOf(GameMidlet.localPlayer.balances[NetworkClient.goldIndex])).append("gold").toString(), 3, Display2.screenHeight - 40, 0);
    }
    else {
      TextRenderer.bigFont.drawString(graphics, new StringBuffer(String.valueOf(GameMidlet.localPlayer.balances[NetworkClient.goldIndex])).toString(), Display2.screenWidth, Display2.screenHeight - 30, 1);
    }

    int owed;
    // Shows how much the local player still has to put in: currentBet minus what has already left
    // the stack since startChips.
    if ((active) && (!waiting) && ((owed = currentBet - (startChips - GameState.stacks[mySeat])) > 0)) {
      TextRenderer.bigFont.drawString(graphics, new StringBuffer("Tiền tố: ").append(owed).toString(), Display2.centerX, Display2.infoY + offset, 2);
    }

    if (showBubble) {
      TextRenderer.smallFont.drawString(graphics, bubbleText, bubbleX, bubbleY, 1);
    }

    if (!active) {
      paintMarker(graphics);
    }

    if (dealing) {
      cardView =  new Card((byte)-1);
      cardView.x = cursorX;
      cardView.y = cursorY;
      if (Display2.screenWidth > 180)
        cardView.drawLarge(graphics);
      else {
        cardView.drawBack(graphics);
      }
    }

    super.paint(graphics);
  }

  /**
   * Draws the owner badge over the owner's seat and a ready badge over every other ready player.
   * Anchor 17 is Graphics.HCENTER | Graphics.TOP, and nothing is drawn when the owner has no
   * screen seat.
   */
  private void paintMarker(Graphics graphics)
  {
    int ownerSeat;
    if ((ownerSeat = findSeatIndex(ownerId)) == -1)
      return;
    graphics.drawImage(GameTable.statusImages[6], seatX[ownerSeat] + 32, seatY[ownerSeat] - 20, 17);
    for (int j1 = 0; j1 < players.size(); j1++) {
      Player2 player = (Player2)players.elementAt(j1);
      if ((player.ready) && (player.id != ownerId)) {
        int seat = findSeatIndex(player.id);
        graphics.drawImage(GameTable.statusImages[5], seatX[seat] + 32, seatY[seat] - 20, 17);
      }
    }
  }

  private void paintSeats(Graphics graphics)
  {
    // Loops over screen seats and reads the player through seatOrder; empty screen seats (-1) are
    // skipped.
    for (int i1 = 0; i1 < players.size(); i1++) {
      int serverSeat = seatOrder[i1];
      if (serverSeat == -1) {
        continue;
      }
      if (serverSeat >= players.size())
        return;
      Player2 player  = (Player2)players.elementAt(serverSeat);
      Image image;
      if ((!active) && (player.id != -1) && 
        ((image = RecordStorage.getAvatar(player.avatarId).image) != null)) {
        graphics.drawImage(image, seatX[i1] + 20, seatY[i1] + 28 - image.getHeight(), 0);
      }

      if (player.id != -1) {
        TextRenderer.bigFont.drawString(graphics, player.shortName, seatX[i1], seatY[i1] + 28, 0);
        if ((player.id != activeSeatId) || (waiting) || (dealing)) {
          TextRenderer.moneyFont.drawString(graphics,  new StringBuffer(String.valueOf(GameState.stacks[serverSeat])).append("$").toString(), seatX[i1] + 2 + TextRenderer.labelFont.stringWidth(player.shortName), seatY[i1] + 28 + 4, 0);
        }
        // the active player's chips blink
        if ((!waiting) && (player.id == activeSeatId) && (Display2.frameCounter % 20 > 10) && (!dealing))
        {
          TextRenderer.flashFont.drawString(graphics,  new StringBuffer(String.valueOf(GameState.stacks[serverSeat])).append("$").toString(), seatX[i1] + 2 + TextRenderer.labelFont.stringWidth(player.shortName), seatY[i1] + 28 + 4, 0);
        }
      }

      if ((active) && (!roundOver) && (foldedSeats[serverSeat]) && (cardValues[serverSeat][1] != -1)) {
        // successImage holds 18-pixel rows: row 0 marks a folded seat during play, row 18 marks
        // the winner (GameState.winnerId), and row 36 marks every other seat that had cards.
        graphics.drawRegion(successImage, 0, 0, 80, 18, 0, seatX[i1] + 32, seatY[i1] - 20, 17);
      }

      if (roundOver && cardValues[serverSeat][0] != -1) {
        if (seatPlayerId(serverSeat) == GameState.winnerId)
          graphics.drawRegion(successImage, 0, 18, 80, 18, 0, seatX[i1] + 32, seatY[i1] - 15, 17);
        else
          graphics.drawRegion(successImage, 0, 36, 80, 18, 0, seatX[i1] + 32, seatY[i1] - 15, 17);
      }
      if ((betPhase) && (active) && (!roundOver)) {
        long remaining = timeLimit - elapsedSeconds;
        graphics.setColor(16769620);
        graphics.setColor(16769620);
        graphics.fillRect(Display2.centerX - 10, 2, 20, TextRenderer.timerFont.lineHeight());
        graphics.setColor(12983296);
        graphics.drawRect(Display2.centerX - 10, 2, 20, TextRenderer.timerFont.lineHeight());
        if (remaining >= 0L)
          TextRenderer.timerFont.drawString(graphics, new StringBuffer(String.valueOf(remaining)).toString(), Display2.centerX, 2, 2);
      }
    }
  }

  /**
   * Draws only slots already marked shown, up to the current round. The card byte is the stored
   * value plus 16, or -1 for a back. Small screens draw hidden cards only in the first two slots;
   * large screens draw the newest slot with drawLarge and earlier ones with drawFront.
   */
  private void paintCards(Graphics graphics)
  {
    for (int i1 = 0; i1 < 5; i1++)
      for (int j1 = 0; j1 <= round; j1++) {
        if (!cardShown[i1][j1]) {
          continue;
        }
        cardView =  new Card((byte)(cardValues[seatOrder[i1]][j1] + 16));
        if (cardValues[seatOrder[i1]][j1] == -1)
          cardView = new Card((byte)-1);
        cardView.x = (seatX[i1] + cardSpacing * j1 + 27);
        if (Display2.screenWidth <= 180) {
          cardView.y = (seatY[i1] + 35);
          if (cardValues[seatOrder[i1]][j1] == -1) {
            if (j1 < 2) {
              cardView.drawBack(graphics);
            }
          }
          else cardView.drawSmall(graphics);
        }
        else {
          cardView.y = (seatY[i1] - 10);
          if ((j1 >= round) || (!cardShown[i1][round]))
            cardView.drawLarge(graphics);
          else
            cardView.drawFront(graphics);
        }
      }
  }

  /**
   * Starts a hand: each seat's first card comes from cards entries 0 to 4, and entry 5 is the
   * local player's second card. The chips become the current stacks, the round-start baseline for
   * the pot, and the hand-start stacks. clearRound read the old stack, so startChips is set again
   * after the copy, and every card is hidden until the deal animation reveals it.
   */
  public final void startRound(int firstId, byte timeLimit, Vector cards, int[] chips, int balance)
  {
    roundOver = false;
    waiting = false;
    simulated = false;
    clearHand();
    clearRound();
    active = true;
    turnId = firstId;
    activeSeatId = firstId;
    this.timeLimit = timeLimit;
    GameState.nextPlayerId = firstId;
    if (GameMidlet.localPlayer.id == firstId) {
      canCheck = true;
    } else {
      canCall = false;
      canCheck = false;
      canRaiseMore = false;
    }
    for (int i1 = 0; i1 < 5; i1++) {
      Card card = (Card)cards.elementAt(i1);
      cardValues[i1][0] = card.value;
    }

    // only the local player's second card is known
    Card card = (Card)cards.elementAt(5);
    for (int i1 = 0; i1 < 5; i1++) {
      cardValues[i1][1] = -1;
    }

    cardValues[mySeat][1] = card.value;
    for (int i1 = 0; i1 < 5; i1++) {
      GameState.stacks[i1] = chips[i1];
      GameState.startStacks[i1] = chips[i1];
      startStack[i1] = chips[i1];
    }
    GameMidlet.localPlayer.balances[NetworkClient.goldIndex] = balance;
    startChips = chips[mySeat];
    for (int i1 = 0; i1 < 5; i1++)
      for (int j1 = 0; j1 < 5; j1++)
        cardShown[i1][j1] = false;
  }

  /**
   * While a deal is still animating, the new round is queued for dequeueRound instead of
   * overwriting slots mid-animation.
   */
  public final void queueRound(Vector cards, int nextId, int[] chips)
  {
    if (!dealing) {
      applyRound(cards, nextId, chips);
      return;
    }
    pendingRounds.addElement(cards);
    pendingNextId = nextId;
    pendingStates.addElement(chips);
  }

  /**
   * Moves to the next card slot: it rebuilds the pot, sets queued so the deal starts at the nextPlayerId
   * player's seat, raises round (capped at 4), restarts the betting round and stores each seat's
   * new card. Only at slot 4 does nextPlayerId become the next player.
   */
  private void applyRound(Vector cards, int nextId, int[] chips)
  {
    GameState.pot = 0;
    for (int i1 = 0; i1 < 5; i1++) {
      GameState.stacks[i1] = chips[i1];
      GameState.pot += GameState.startStacks[i1] - chips[i1];
    }

    queued = true;
    turnId = nextId;
    activeSeatId = nextId;
    if (round >= 4) {
      GameState.nextPlayerId = nextId;
    }

    if (round < 4) {
      round += 1;
    }

    clearRound();
    if (GameMidlet.localPlayer.id == nextId) {
      canCheck = true;
    } else {
      canCall = false;
      canCheck = false;
      canRaiseMore = false;
    }

    for (int i1 = 0; i1 < 5; i1++) {
      Card card = (Card)cards.elementAt(i1);
      cardValues[i1][round] = card.value;
      // Only for a table joined mid-hand: a seat without a new card, and whose slot 1 is not 0,
      // counts as folded and has this slot hidden.
      if ((!simulated) || (cardValues[i1][round] != -1) || (cardValues[i1][1] == 0))
        continue;
      foldedSeats[i1] = true;
      cardShown[findSeatIndex(seatPlayerId(i1))][round] = false;
    }
  }

  /**
   * Shows the hand result. It blocks its calling thread, polling once a second, until animate
   * has finished the deal and dequeueRound has emptied the queue, so it must not run on the thread
   * that drives those. At slot 4 the other seats' hidden first cards are revealed.
   * A folded seat's stays hidden; the result lists every seat whose card the packet carries.
   */
  public final void finishRound(Vector cards, int winnerId, int[] chips, int[] scores, int[] balances)
  {
    // wait until the dealing animation and queued rounds are finished
    while ((pendingRounds.size() > 0) || (dealing)) {
      try {
				// Waits on the frame lock, not in a sleep: the frames run even if packets hold it (AppState).
				synchronized (AppState.FRAME_LOCK) { AppState.FRAME_LOCK.wait(1000L); }
			} catch (InterruptedException e){
				e.printStackTrace();    
			}
    }
    
    // anyActive is false when every seat is either out of chips or folded; in that case all cards
    // of the unfolded seats are revealed below.
    boolean anyActive = false;
    for (int i1 = 0; i1 < 5; i1++) {
      if ((GameState.stacks[i1] <= 0) || (foldedSeats[i1])) {
        continue;
      }
      anyActive = true;
    }

    waiting = true;
    GameState.winnerId = winnerId;
    if (round == 4) {
      for (int i1 = 0; i1 < 5; i1++) {
        Card card = (Card)cards.elementAt(i1);
        if ((GameMidlet.localPlayer.id != seatPlayerId(i1)) && (!foldedSeats[i1]))
        {
          cardValues[i1][0] = card.value;
        }
      }
    }
    GameMidlet.localPlayer.balances[NetworkClient.goldIndex] = balances[mySeat];

    int count = 0;
    Vector results =  new Vector();
    for (int k2 = 0; k2 < players.size(); k2++) {
      Player2 player = (Player2)players.elementAt(k2);
      if ((!anyActive) && 
        (cardValues[seatOrder[k2]][1] != -1)) {
        for (int i1 = 0; i1 < 5; i1++) {
          if ((foldedSeats[seatOrder[k2]]) || (simulated))
            continue;
          cardShown[k2][i1] = true;
        }

      }

      for (int i1 = 0; i1 < 5; i1++) {
        if ((cardValues[k2][i1] != -1) || (i1 == 0))
          continue;
        cardShown[findSeatIndex(seatPlayerId(k2))][i1] = false;
      }

      if ((player.id != -1) && ((cardValues[k2][0] != -1) || (((Card)cards.elementAt(k2)).value != -1))) {
        ItemData itemData =  new ItemData();
        itemData.playerId = player.id;
        itemData.avatarId = player.avatarId;
        itemData.label = player.name;
        itemData.score = scores[k2];
        // For example, score 30 against a limit of 120 gives 25 percent.
        itemData.percent = (itemData.score * 100 / player.stats.levelCap);
        player.setScore(player.getScore() + scores[k2]);
        itemData.amount = (chips[k2] - startStack[k2]);
        if (player.id == winnerId)
          itemData.kind = 1;
        else {
          itemData.kind = -1;
        }
        results.addElement(itemData);
        count++;
      }

      GameState.stacks[k2] = chips[k2];
    }

    GameState.pot = 0;
    ResultScreen resultScreen = Display2.resultScreen;
    resultScreen.results = results;
    resultScreen.count = count;
    Display2.currentDialog = resultScreen;
    activeSeatId = -1;
    simulated = false;
    roundOver = true;
  }

  /**
   * Rebuilds a hand already in progress. Slot 0 stays hidden, and slots 1 to 4 come from
   * cards[seat][0..3]. A missing later card marks the seat folded. Hand-start stacks are chips
   * plus bets, and the pot is the sum of bets; an empty seat (no chips, no bets) is skipped.
   */
  public final void loadState(byte[][] cards, byte round, int[] chips, int[] bets)
  {
    simulated = true;
    roundOver = false;
    waiting = false;
    active = true;
    swapPending = false;
    // No deal animates in a hand joined midway; one left on by reset would never end at slot 1.
    dealing = false;
    this.round = round;
    GameState.pot = 0;
    for (int i1 = 0; i1 < 5; i1++) {
      startStack[i1] = (chips[i1] + bets[i1]);
      Player2 player = (Player2)players.elementAt(seatOrder[i1]);
      for (int j1 = 0; j1 < 5; j1++) {
        if (j1 == 0) {
          cardValues[i1][j1] = -1;
        } else {
          cardValues[i1][j1] = cards[i1][(j1 - 1)];
        }

        // The slot's own server seat is looked up in cards: its cardValues row may come later in
        // this loop.
        if (((player.ready) || (player.id == ownerId)) && ((j1 == 0) || (cards[seatOrder[i1]][(j1 - 1)] != -1))) {
          cardShown[i1][j1] = true;
        }

        if ((cardValues[i1][j1] != -1) || (j1 == 0))
          continue;
        cardShown[findSeatIndex(seatPlayerId(i1))][j1] = false;
        foldedSeats[i1] = true;
      }

      GameState.stacks[i1] = chips[i1];
      if ((chips[i1] == 0) && (bets[i1] == 0))
        continue;
      GameState.startStacks[i1] = (chips[i1] + bets[i1]);
      GameState.pot += bets[i1];
    }
  }

  /**
   * Hand-level reset: it clears nextPlayerId, winnerId, the pot, round and the seat range, unfolds every
   * seat, and lets the next markSeatDone take the turn.
   */
  private void clearHand()
  {
    GameState.nextPlayerId = -1;
    GameState.winnerId = -1;
    GameState.pot = 0;
    round = 0;
    curSeat = 0;
    needsRefresh = true;
    maxSeat = 4;
    seatLimit = 0;
    for (int i1 = 0; i1 < 5; i1++)
      foldedSeats[i1] = false;
  }

  /**
   * Returns -1 for an index past the end of players, the same value as an empty seat.
   */
  private int seatPlayerId(int index)
  {
    if (index < players.size()) {
      Player2 player = (Player2)players.elementAt(index);
      return player.id;
    }
    return -1;
  }

  /**
   * Must run before play: it stores the table, marks the owner ready, finds mySeat, zeroes all
   * stacks and computes slotOrder. seatOrder itself is built later by rotateSeats.
   */
  public final void initTable(byte roomId, byte tableId, int ownerId, int tableStake, Vector players) {
    this.roomId = roomId;
    this.tableId = tableId;
    this.tableStake = tableStake;
    this.players = players;
    setOwner(ownerId);
		
    for (int i = 0; i < players.size(); i++) {
      if (((Player2)players.elementAt(i)).id == GameMidlet.localPlayer.id) {
        mySeat = i;
        break;
      }
    }

    for (int i = 0; i < 5; i++) {
     GameState.stacks[i] = 0;
    }

    arrangeSeats();
  }

  /**
   * For example, with five players and the local player at index 3, slotOrder is {3, 4, 0, 1}.
   * With four entries, the index just before the local player (2 here) is never included.
   */
  private void arrangeSeats() {
    int count = 0;
    for (int j = 0; j < players.size(); j++) {
      Player2 player  = (Player2)players.elementAt(j);
      if (player.id != -1) {
        count++;
      }
      if (player.id == GameMidlet.localPlayer.id) {
        slotOrder[0] = j;
      }
    }
    int k = slotOrder[0] + 1;
    for (int j = 1; j < slotOrder.length; j++) {
      if (k >= players.size()) {
        k = 0;
      }
      slotOrder[j] = (k++);
    }
    // with two players, put the opponent opposite the local player
    if (count == 2) {
      if (((Player2)players.elementAt(slotOrder[1])).id != -1) {
        int tmp = slotOrder[2];
        slotOrder[2] = slotOrder[1];
        slotOrder[1] = tmp;
        return;
      }
      if (((Player2)players.elementAt(slotOrder[3])).id != -1) {
        int tmp = slotOrder[2];
        slotOrder[2] = slotOrder[3];
        slotOrder[3] = tmp;
      }
    }
  }

  /**
   * The owner is always marked ready, which is why ready counts and badges treat the owner
   * separately.
   */
  public final void setOwner(int ownerId) {
    this.ownerId = ownerId;
    for (int k = 0; k < players.size(); k++) {
      Player2 player = (Player2)players.elementAt(k);
      if (player.id == ownerId) {
        player.ready = true;
      }
    }
  }

  public final void keyPressed(int keyCode)
  {
    // NameScreen sees each key first, then the base screen handles it as usual.
    NameScreen.getInstance().handleKey(keyCode, this);
    super.keyPressed(keyCode);
  }

  /**
   * Draws the stake label straight onto the buffer graphics after flush, without waiting for a
   * full paint.
   */
  public final void refreshStake() {
    rotateSeats();
    resetBuffer();
    Graphics graphics = buffer.getGraphics();
    if (Display2.screenWidth > 150)
      TextRenderer.labelFont.drawString(graphics, new StringBuffer("Tẩy: ").append(tableStake).append(" ").append("gold").toString(), Display2.centerX, Display2.centerY - 30, 2);
  }

  public final void showMessage(int playerId, String text) {
    if (simulated) {
      System.out.println(text);
    }
    Popup2 popup =  new Popup2();
    popup.setText(text);
    popup.show(50, bubbleSide(findSeatIndex(playerId)));
  }

  /**
   * Popup2's side (0 bottom, 1 right, 2 top, 3 left) for a screen seat: the local seat 2 at the
   * bottom, seat 1 left, seat 3 right, the top seats 0 and 4 at the top; -1 stays the centre.
   */
  private static int bubbleSide(int seat) {
    return seat < 0 ? -1 : BUBBLE_SIDES[seat];
  }

  private static final int[] BUBBLE_SIDES = { 2, 3, 0, 1, 2 };

  /**
   * Empties the seat in place and folds it, then ends that player's turn with the current nextPlayerId
   * as the next player, which may end the round.
   */
  public final void removePlayer(int playerId) {
    for (int i1 = 0; i1 < players.size(); i1++) {
      Player2 player = (Player2)players.elementAt(i1);
      if (player.id == playerId) {
        player.id = -1;
        player.setName("");
        player.setScore(0);
        player.ready = false;
        foldedSeats[i1] = true;
        GameState.stacks[i1] = 0;
        markSeatDone(playerId, GameState.nextPlayerId);
      }
    }
  }

  public final void clearReady() {
    rotateSeats();
    for (int i1 = 0; i1 < players.size(); i1++) {
      Player2 player = (Player2)players.elementAt(i1);
      player.ready = false;
    }
  }

  public final void setReady(int id, boolean ready)
  {
    for (int i = 0; i < players.size(); i++) {
      Player2 player = (Player2)players.elementAt(i);
      if (player.id == id) {
        player.ready = ready;
      }
    }
  }

  /**
   * A new stake un-readies every player, so each must confirm again.
   */
  public final void setStake(int gold) {
    tableStake = gold;
    for (int i = 0; i < players.size(); i++) {
      ((Player2)players.elementAt(i)).ready = false;
    }
    refreshStake();
  }

  public final void endGame(boolean finished) {
    active = false;
    // A table just joined waits for its next hand, even if the last table was left mid-hand.
    waiting = true;
  }

  /**
   * Blank messages are dropped; otherwise the message is sent and shown in a popup at the local
   * seat.
   */
  public final void sendChat(String msg) {
    if (msg.trim().equals("")) {
      return;
    }
    NetworkClient.getInstance().sendChat(roomId, tableId, msg);
    showMessage(GameMidlet.localPlayer.id, msg);
  }

  /**
   * Adjusts the balance using the chip change since the round-start baseline. For example, balance
   * 500, stack 150, baseline 100 and stake 100 give delta 50; 550 is above 100, so the change is
   * 50 - 100 = -50. When balance plus delta is not above the stake, the balance is set to zero.
   */
  static void settleGold(PokerTable table) {
    int delta = GameState.stacks[table.mySeat] - GameState.startStacks[table.mySeat];
    int change;
    if (GameMidlet.localPlayer.balances[NetworkClient.goldIndex] + delta > table.tableStake)
      change = delta - table.tableStake;
    else {
      change = -GameMidlet.localPlayer.balances[NetworkClient.goldIndex];
    }
    GameMidlet.localPlayer.balances[NetworkClient.goldIndex] += change;
  }

  static void showMainMenu(PokerTable table) {
    MenuItem chatItem =  new MenuItem("Tin nhắn",  new ChatAction2(table));
    MenuItem settingItem = 
      new MenuItem("Cài đặt",  new SettingsAction2(table));
    MenuItem leaveItem = 
      new MenuItem("Rời bàn",  new LeaveSeatAction(table));
    MenuItem kickItem = new MenuItem("Kick..",  new KickAction(table));

    
    Vector menuItems = new Vector();

    int count = 0;
    for (int i1 = 0; i1 < table.players.size(); i1++) {
      if (((Player2)table.players.elementAt(i1)).id != -1) {
        count++;
      }
    }

    // Settings and kick appear only for the owner before a hand; kick and befriend need at least
    // one other seated player.
    if ((table.ownerId == GameMidlet.localPlayer.id) && (table.waiting)) {
      menuItems.addElement(settingItem);
      if (count > 1) {
        menuItems.addElement(kickItem);
      }
    }

    if (count > 1) {
      menuItems.addElement(table.friendButton);
    }

    menuItems.addElement(GameTable.getInstance().inviteButton);
    menuItems.addElement(chatItem);
    menuItems.addElement(leaveItem);

    Display2.menu.show(menuItems, 0);
  }

  /**
   * Readying is refused while joined mid-hand or while no stake is set, and needs a balance of at
   * least the stake. Unreadying skips the balance check and the ready-button delay.
   */
  static void toggleReady(PokerTable table) {
    if (table.simulated) {
      Display2.showMessage("Bạn không thể sẵn sàng. do bàn đang chơi.");
      return;
    }
    if (table.tableStake == 0) {
      Display2.showMessage("Chủ bàn chưa đặt tiền tẩy.");
      return;
    }

    boolean ready = !((Player2)table.players.elementAt(table.mySeat)).ready;
    if (ready) {
      if (GameMidlet.localPlayer.balances[NetworkClient.goldIndex] < table.tableStake) {
        Display2.showMessage("Bạn không đủ tiền cược.");
        return;
      }
      table.readyTimer = 100;
    }
    Display2.showStatus("Đang sẵn sàng");
    NetworkClient.getInstance().sendReady(table.roomId, table.tableId, ready);
  }

  /**
   * Adds a raise to the local bet. It is refused with no chips left, or with no unfolded opponent
   * holding chips when nothing has been bet yet. An amount above the stack adds the whole stack to
   * currentBet instead; only an amount within the stack also records lastBet and sends the bet
   * through endTurn.
   */
  static void addRaise(PokerTable table, int amount)
  {
    if (GameState.stacks[table.mySeat] == 0) {
      Display2.showMessage("Hết tẩy");
      return;
    }

    boolean hasOpponent = false;
    for (int i1 = 0; i1 < 5; i1++) {
      if ((i1 != table.mySeat) && (GameState.stacks[i1] > 0) && (!table.foldedSeats[i1]))
      {
        hasOpponent = true;
      }
    }
    if ((!hasOpponent) && (table.currentBet == 0)) {
      Display2.showMessage("Đối thủ đã hết tẩy.");
      return;
    }
    if (amount > GameState.stacks[table.mySeat]) {
      table.currentBet += GameState.stacks[table.mySeat];
      return;
    }

    table.currentBet += amount;
    table.lastBet = table.currentBet;
    table.endTurn();
  }

  static void showRaisePrompt(PokerTable table)
  {
    Display2.inputDialog.show(
      "Số khác.",  new SetBetAction(table),  new ReturnAction(table), 
      1);
    Display2.currentDialog = Display2.inputDialog;
  }

  static void keepBet(PokerTable table)
  {
    table.endTurn();
  }

  /**
   * Charges the stack for the amount added since lastBet. If the stack is short it goes all-in:
   * for example stack 40, currentBet 100 and lastBet 30 give currentBet 70 and stack 0. With chips
   * left, no bet above this one and an opponent holding chips, the raise-more choice is offered
   * instead of sending.
   */
  static void follow(PokerTable table)
  {
    if (GameState.stacks[table.mySeat] >= Math.abs(table.currentBet - table.lastBet))
      GameState.stacks[table.mySeat] -= Math.abs(table.currentBet - table.lastBet);
    else {
      table.currentBet = (GameState.stacks[table.mySeat] + table.lastBet);
      GameState.stacks[table.mySeat] = 0;
    }

    table.lastBet = table.currentBet;
    table.canCall = false;
    boolean hasOpponent = false;
    for (int i1 = 0; i1 < 5; i1++) {
      if ((i1 != table.mySeat) && (GameState.stacks[i1] > 0))
      {
        hasOpponent = true;
      }
    }

    if ((GameState.stacks[table.mySeat] > 0) && (table.highestBet <= table.currentBet) && (hasOpponent)) {
      table.canRaiseMore = true;
      return;
    }
    table.endTurn();
  }

  static void confirmFold(PokerTable table)
  {
    ActionHandler action = new ConfirmCreateRoomAction(table);
    Display2.messageBox.setup("Bạn chắc muốn úp bỏ không?", new MenuItem("Có", action), new MenuItem("", action), new MenuItem("Không", new CloseRoomDialogAction(table)));
    Display2.currentDialog = Display2.messageBox;
  }

  /**
   * Forces the check state, then runs the raise button's own action as if it had been pressed.
   */
  static void raiseMore(PokerTable table)
  {
    table.canCheck = true;
    table.callButton.action.execute();
  }

  static void stopRaising(PokerTable table)
  {
    table.endTurn();
  }

  /**
   * Applies only the oldest queued round and only when no deal is animating; both queues drop
   * their first entry together so they stay parallel.
   */
  static void dequeueRound(PokerTable table)
  {
    if ((!table.dealing) && (table.pendingRounds.size() > 0)) {
      table.applyRound(
        (Vector)table.pendingRounds.elementAt(0), table.pendingNextId, (int[])table.pendingStates.elementAt(0));
      table.pendingRounds.removeElementAt(0);
      table.pendingStates.removeElementAt(0);
      table.centerCommand = null;
    }
  }

  /**
   * Returns the table's own array, so callers read and change the live folded flags.
   */
  static boolean[] getFoldedSeats(PokerTable table)
  {
    return table.foldedSeats;
  }

  static void rearrangeSeats(PokerTable table)
  {
    table.rotateSeats();
  }

  static void showPasswordPrompt(PokerTable table)
  {
    Display2.inputDialog.show("Đặt mật khẩu", 
      new PasswordAction(table), 
      new PasswordCancelAction(table), 3);
    Display2.currentDialog = Display2.inputDialog;
  }
}
