/*
 * The board of one caro match. The grid is BattleScreen's 20x20 board (-1 empty, MINE the local
 * player's stone, THEIRS the opponent's) and the cursor is the one BattleScreen's keys move. The
 * static flags are shared with BattleScreen: whose turn it is, the server's echo of the local move
 * and whether a stone may be placed now. Each frame update offers the cursor cell as selectedCell
 * while the local player may play. A move that goes out waits as pending until the server echoes
 * it, so no second move leaves before the answer.
 */
import javax.microedition.lcdui.Graphics;

public final class CaroBoard {

	public static final int SIZE = 20;
	/**
	 * 20 cells of 12 pixels fill the 240 pixels that BattleScreen's boardX makes room for; a stone
	 * image is 11x11 and sits one pixel inside its cell.
	 */
	public static final int CELL = 12;
	public static final int EMPTY = -1;
	public static final int MINE = 0;
	public static final int THEIRS = 1;

	/**
	 * True while the opponent is to move; BattleScreen sets it at start when the opponent moves first.
	 */
	public static boolean opponentTurn;
	/**
	 * Seconds left of the match's hour, kept by BattleScreen.
	 */
	public static int remainingSeconds;
	/**
	 * Set by BattleScreen when the server echoes the local move; the pending stone is then placed.
	 */
	public static boolean moveConfirmed;
	/**
	 * True while the local player may put a stone on the cursor cell, which selectedCell then holds.
	 */
	public static boolean canPlay;

	/**
	 * {row, col} of the cell the local player would play, or null while no move may be sent.
	 */
	public byte[] selectedCell;
	private byte[] pending;
	private int lastRow = -1;
	private int lastCol = -1;
	private final int[][] grid;

	/**
	 * Takes the grid that BattleScreen.start has just emptied and clears the turn flags of the
	 * previous match.
	 */
	public CaroBoard() {
		grid = BattleScreen.getInstance().board;
		opponentTurn = false;
		moveConfirmed = false;
		canPlay = false;
	}

	public final synchronized void update() {
		commitPending();
		BattleScreen screen = BattleScreen.getInstance();
		canPlay = screen.myTurn && !opponentTurn && pending == null
				&& grid[screen.cursorRow][screen.cursorCol] == EMPTY;
		if (!canPlay) {
			selectedCell = null;
			return;
		}
		if (selectedCell == null) {
			selectedCell = new byte[2];
		}
		selectedCell[0] = (byte) screen.cursorRow;
		selectedCell[1] = (byte) screen.cursorCol;
	}

	/**
	 * Places the opponent's stone and gives the turn to the local player. A local move whose echo
	 * has not been applied by update yet is placed first.
	 */
	public final synchronized void placeOpponentMove(byte row, byte col) {
		commitPending();
		place(row, col, THEIRS);
		opponentTurn = false;
	}

	/**
	 * Called by BattleScreen.sendPendingMove as the selected cell goes out, so the cell is kept as
	 * pending from here on. True when the stone completes five in a row for the local player.
	 */
	public final synchronized boolean isWinningMove() {
		pending = new byte[] { selectedCell[0], selectedCell[1] };
		return fiveInRow(grid, selectedCell[0], selectedCell[1], MINE);
	}

	private void commitPending() {
		if (!moveConfirmed) {
			return;
		}
		moveConfirmed = false;
		if (pending != null) {
			place(pending[0], pending[1], MINE);
			pending = null;
		}
		opponentTurn = true;
	}

	private void place(int row, int col, int who) {
		grid[row][col] = who;
		lastRow = row;
		lastCol = col;
	}

	/**
	 * True when a stone of who at row, col, together with who's stones already on the grid, makes
	 * at least five in a row across, down or along either diagonal.
	 */
	public static boolean fiveInRow(int[][] grid, int row, int col, int who) {
		int[][] directions = { { 0, 1 }, { 1, 0 }, { 1, 1 }, { 1, -1 } };
		for (int d = 0; d < directions.length; d++) {
			int count = 1 + count(grid, row, col, directions[d][0], directions[d][1], who)
					+ count(grid, row, col, -directions[d][0], -directions[d][1], who);
			if (count >= 5) {
				return true;
			}
		}
		return false;
	}

	private static int count(int[][] grid, int row, int col, int dr, int dc, int who) {
		int n = 0;
		int r = row + dr;
		int c = col + dc;
		while (r >= 0 && r < SIZE && c >= 0 && c < SIZE && grid[r][c] == who) {
			n++;
			r += dr;
			c += dc;
		}
		return n;
	}

	/**
	 * Draws the grid at BattleScreen's boardX, centred in height: the stones (cr0 local, cr1
	 * opponent), the last-move mark (crlast) and the cursor, red while a stone may be placed. The
	 * translation is undone before returning; the clip is left for BattleScreen to reset.
	 */
	public final void paint(Graphics g) {
		BattleScreen screen = BattleScreen.getInstance();
		int width = SIZE * CELL;
		int x = screen.boardX;
		int y = (Display2.screenHeight - width) / 2;
		if (y < 0) {
			y = 0;
		}
		g.translate(x, y);
		g.setClip(0, 0, width + 1, width + 1);
		g.setColor(0xF2DFA7);
		g.fillRect(0, 0, width + 1, width + 1);
		g.setColor(0x9C8650);
		for (int i = 0; i <= SIZE; i++) {
			g.drawLine(i * CELL, 0, i * CELL, width);
			g.drawLine(0, i * CELL, width, i * CELL);
		}
		for (int r = 0; r < SIZE; r++) {
			for (int c = 0; c < SIZE; c++) {
				if (grid[r][c] != EMPTY) {
					g.drawImage(BattleScreen.stoneImages[grid[r][c]], c * CELL + 1, r * CELL + 1, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		if (lastRow >= 0) {
			g.drawImage(BattleScreen.stoneImages[2], lastCol * CELL + 1, lastRow * CELL + 1, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(canPlay ? 0xE00000 : 0x2040C0);
		g.drawRect(screen.cursorCol * CELL, screen.cursorRow * CELL, CELL, CELL);
		g.drawRect(screen.cursorCol * CELL + 1, screen.cursorRow * CELL + 1, CELL - 2, CELL - 2);
		g.translate(-x, -y);
	}
}
