/*
 * Runs the screen side of a 20x20 caro match. start resets the grid and the turn timer. Every
 * frame, update recomputes the soft keys, the one-hour limit and the turn deadline, and paint
 * draws the CaroBoard, recent chat and player names with a countdown. Server moves arrive through
 * onMove; attach opens the message board with this as chat listener. Local moves go out through
 * sendPendingMove, using static state shared with CaroBoard.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends BaseScreen implements TableListener {

	private static BattleScreen instance;

	public boolean myTurn;
	/**
	 * After start, -1 marks an empty cell; rows and columns run from 0 to 19.
	 */
	int[][] board = new int[CaroBoard.SIZE][CaroBoard.SIZE];
	public Vector players;
	/**
	 * deadline is the turn's end in milliseconds and becomes 0 once it has passed. now is the time
	 * last read in update, and paint uses it for the countdown.
	 */
	private long deadline, now, startTime;
	private int turnSeconds;
	private int turnPlayerId = -1;
	int messageTimer;
	int cursorRow = 10, cursorCol = 10;

	public byte room;
	public byte table;
	public byte roomId;

	/**
	 * Centres a 260-pixel-wide area: a 240-pixel screen gives -10, which the constructor clamps to
	 * 0, and a 320-pixel screen gives 30.
	 */
	int boardX = (Display2.screenWidth - 20 - 240) / 2;
	private MenuItem playButton, okButton, menuButton, messageButton;
	private static CaroBoard battle;
	static Image[] stoneImages = new Image[3];

	static {
		try {
			stoneImages[0] = Image.createImage("/cr0.png");
			stoneImages[1] = Image.createImage("/cr1.png");
			stoneImages[2] = Image.createImage("/crlast.png");
		} catch (Exception e) {
		}
	}

	public static BattleScreen getInstance() {
		if (instance == null) {
			instance = new BattleScreen();
		}
		return instance;
	}

	public BattleScreen() {
		if (boardX < 0) {
			boardX = 0;
		}
		okButton = new MenuItem("OK", new BattleOkCallback(this));
		playButton = new MenuItem("Đánh", new BattlePlayCallback(this));
		menuButton = new MenuItem("Menu", new BattleMenuCallback(this));
		messageButton = new MenuItem("Tin nhắn", new BattleMessageCallback(this));
	}

	/**
	 * Drops the shared chat context and switches back to the screen stored in returnScreen.
	 */
	protected static void returnToPrevious() {
		ContextRef.getInstance().clear();
		Display2.returnScreen.show();
	}

	protected final void attach() {
		Display2.messages.open(this);
	}

	/**
	 * Ends local play. Only OK is offered, and clearing the turn player hides the countdown.
	 */
	public final void setStatus(String status) {
		centerCommand = okButton;
		leftCommand = null;
		Display2.showMessage(status, false);

		myTurn = false;
		turnPlayerId = -1;
		turnSeconds = 0;
	}

	protected final void openMenu() {
		MenuItem leaveButton = new MenuItem("Thoát ngang", new BattleLeaveCallback(this));
		Vector items = new Vector();
		items.addElement(GameTable.getInstance().inviteButton);
		items.addElement(ContextRef.getInstance().drawOfferItem);
		items.addElement(messageButton);
		items.addElement(leaveButton);
		Display2.menu.show(items, 0);
	}

	public final void start(int turnPlayerId, int turnSeconds) {
		startTime = System.currentTimeMillis();
		System.out.println("start");
		myTurn = true;
		centerCommand = playButton;
		leftCommand = menuButton;

		this.turnPlayerId = turnPlayerId;
		this.turnSeconds = turnSeconds;

		cursorRow = 10;
		cursorCol = 10;
		for (int r = 0; r < CaroBoard.SIZE; r++) {
			for (int c = 0; c < CaroBoard.SIZE; c++) {
				board[r][c] = -1;
			}
		}
		deadline = System.currentTimeMillis() + turnSeconds * 1000;

		battle = new CaroBoard();

		if (turnPlayerId == GameMidlet.localPlayer.id) {
			ContextRef.getInstance().addSystemMessage("Bạn đánh trước.");
		} else {
			// Tells the board to wait for the opponent's first move.
			CaroBoard.opponentTurn = true;
			ContextRef.getInstance().addSystemMessage("Đối thủ đánh trước.");
		}
	}

	public final void handleInput() {
		super.handleInput();

		// Keys 2 and 8 move the row and wrap from one edge to the other; keys 4 and 6 move the
		// column and stop at the edges. Keys are cleared so that one press moves one cell.
		if (Display2.keys[2]) {
			Display2.clearKeys();
			cursorRow--;
			if (cursorRow < 0) {
				cursorRow = 19;
			}
		} else if (Display2.keys[8]) {
			Display2.clearKeys();
			cursorRow++;
			if (cursorRow > 19) {
				cursorRow = 0;
			}
		} else if (Display2.keys[4]) {
			Display2.clearKeys();
			cursorCol--;
			if (cursorCol < 0) {
				cursorCol = 0;
			}
		} else if (Display2.keys[6]) {
			Display2.clearKeys();
			cursorCol++;
			if (cursorCol > 19) {
				cursorCol = 19;
			}
		}
	}

	public final void animate() {
		// a match may last at most one hour
		long remaining = (3600000L - (System.currentTimeMillis() - startTime));
		// The end of the match is asked for once, on the frame where the hour runs out.
		int before = CaroBoard.remainingSeconds;
		CaroBoard.remainingSeconds = (int) (remaining / 1000L);
		if (CaroBoard.remainingSeconds <= 0 && before > 0) {
			MessageSender.getInstance().endGame(room, table);
		}
		if (messageTimer > 0) {
			messageTimer--;
		}
		// The commands are rebuilt every frame from myTurn, overriding what start or setStatus
		// set.
		centerCommand = playButton;
		rightCommand = null;
		if (!myTurn) {
			centerCommand = okButton;
			leftCommand = null;
		} else {
			leftCommand = menuButton;
		}
		if (deadline != 0) {
			now = System.currentTimeMillis();
			// Zeroing the deadline once it has passed hides the countdown in paint.
			if (now > deadline) {
				deadline = 0;
			}
		}

		battle.update();
	}

	public final void keyPressed(int key) {
		// Keys are ignored while it is not this player's turn.
		if (!myTurn) {
			return;
		}
		NameScreen.getInstance().handleKey(key, this);
	}

	public final void paint(Graphics g) {
		BaseScreen.drawBackground(g);

		battle.paint(g);

		g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);

		// The last message is drawn lowest, and earlier ones stack upward one line each.
		if (messageTimer > 0) {
			int y = Display2.screenHeight - 65;
			for (int i = ContextRef.getInstance().messages.size() - 1; i >= 0; i--) {
				TextRenderer.infoFont.drawString(g, (String) ContextRef.getInstance().messages.elementAt(i), 10, y, 0);
				y -= BaseScreen.lineHeight;
			}
		}

		int i = 0;
		// The local player's name goes near the bottom and other players' names at the top; a
		// player with id -1 is not drawn.
		while (i < players.size()) {
			Player2 player = (Player2) players.elementAt(i);
			String name = player.name;
			String time = "";
			if (GameMidlet.localPlayer.id == player.id) {
				if (player.id != -1) {
					if (player.id == turnPlayerId && deadline != 0) {
						// Shows the seconds left: 5000 ms before the deadline, (now -
						// deadline)/1000 is -5, printed as "(5) ".
						long elapsed = (now - deadline) / 1000L;
						time = new StringBuffer("(").append(-elapsed).append(") ").toString();
					}
					TextRenderer.infoFont.drawString(g, new StringBuffer(String.valueOf(name)).append(" ").append(time).toString(),
							Display2.centerX, Display2.screenHeight - 45 + 6, 2);
				}
			} else if (player.id != -1) {
				if (player.id == turnPlayerId && deadline != 0) {
					long elapsed = (now - deadline) / 1000L;
					time = new StringBuffer("(").append(-elapsed).append(") ").toString();
				}
				TextRenderer.infoFont.drawString(g, new StringBuffer(String.valueOf(name)).append(" ").append(time).toString(), Display2.centerX, 2, 2);
			}
			i++;
		}

		// Undoes any translation left by the board's painting, so the base class draws its
		// commands at screen coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
		super.paint(g);
	}

	public final void onMove(int playerId, byte row, byte col, int nextPlayerId) {
		// Every move restarts the turn timer for the next player.
		deadline = System.currentTimeMillis() + turnSeconds * 1000;
		turnPlayerId = nextPlayerId;

		// For the local player's own move only the confirmation flag is set; an opponent's move is
		// placed on the board.
		if (playerId == GameMidlet.localPlayer.id) {
			CaroBoard.moveConfirmed = true;
		} else {
			battle.placeOpponentMove(row, col);
		}
	}

	public final String getPlayerName(int id) {
		for (int i = 0; i < players.size(); i++) {
			Player2 player = (Player2) players.elementAt(i);
			if (player.id == id) {
				return player.name;
			}
		}
		return "";
	}

	public final void sendChat(String text) {
		// Blank or whitespace-only text is neither shown nor sent.
		if (text.trim().equals("")) {
			return;
		}
		ContextRef.getInstance().addChat(GameMidlet.localPlayer.id, text);
		NetworkClient.getInstance().sendChat(room, table, text);
	}

	static void sendPendingMove(BattleScreen screen) {
		Display2.clearKeys();

		// Clearing turnPlayerId hides the countdown until the server reports the next turn.
		if (CaroBoard.canPlay && battle.selectedCell != null) {
			screen.turnPlayerId = -1;

			// A winning move goes out through sendWinningMove with fixed extra arguments and keeps
			// the selection. Any other move is sent and the selection is cleared.
			if (battle.isWinningMove()) {
				MessageSender.getInstance().sendWinningMove(screen.room, screen.table, 6, 10, 1, 0, battle.selectedCell[0], battle.selectedCell[1]);
				return;
			}
			MessageSender.getInstance().sendMove(screen.room, screen.table, battle.selectedCell[0], battle.selectedCell[1]);
			battle.selectedCell = null;
		}
	}
}
