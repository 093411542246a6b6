/*
 * The caro table before and between matches: its room, table and bet, the seats (Player2, id -1 for
 * an empty seat) with their ready flags, the local balance and the chat log that BattleScreen also
 * shows over the board. RoomNetwork.initRoom fills it from the table snapshot and shows it;
 * RoomPacketHandler applies the table's events to it. The match starts when the server has every
 * seated player ready. room and table are the pair that every caro packet
 * carries; roomId is the room whose table list is asked for after leaving.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ContextRef extends BaseScreen implements TableListener {

	/**
	 * The chat log keeps this many lines, which is what BattleScreen stacks above its bottom line.
	 */
	private static final int LOG_LINES = 5;

	private static ContextRef instance;

	public byte roomId;
	public byte room;
	public byte table;
	public int ownerId = -1;
	public int bet;
	/**
	 * The seats as the snapshot listed them; BattleScreen paints and names its players from it.
	 */
	public Vector players = new Vector();
	/**
	 * Chat and notice lines (String), oldest first.
	 */
	public Vector messages = new Vector();
	/**
	 * The draw offer, listed in BattleScreen's menu.
	 */
	public MenuItem drawOfferItem;
	private MenuItem readyKey;
	private MenuItem menuKey;

	public static ContextRef getInstance() {
		if (instance == null) {
			instance = new ContextRef();
		}
		return instance;
	}

	public static ContextRef current() {
		return getInstance();
	}

	private ContextRef() {
		drawOfferItem = new MenuItem("Xin hòa", new EnterRoomAction2(null));
		readyKey = new MenuItem("Sẵn sàng", new CaroTableAction(this, CaroTableAction.READY));
		menuKey = new MenuItem("Menu", new CaroTableAction(this, CaroTableAction.MENU));
	}

	/**
	 * Takes the snapshot's seats as they are (the Vector itself, so later seat updates go into it)
	 * and starts a new chat log.
	 */
	public final void initTable(byte room, byte table, int owner, int tableBet, Vector seats) {
		roomId = room;
		this.room = room;
		this.table = table;
		ownerId = owner;
		bet = tableBet;
		players = seats;
		messages.removeAllElements();
	}

	public final void addPlayer(byte seat, Player2 player) {
		players.setElementAt(player, seat);
	}

	/**
	 * Empties every seat that holds the id; when the owner leaves, the first player still seated
	 * owns the table, as on the server.
	 */
	public final void removeSeat(int id) {
		for (int i = 0; i < players.size(); i++) {
			Player2 player = (Player2) players.elementAt(i);
			if (player.id == id) {
				player.id = -1;
				player.name = "";
				player.ready = false;
			}
		}
		for (int i = 0; ownerId == id && i < players.size(); i++) {
			if (((Player2) players.elementAt(i)).id != -1) {
				ownerId = ((Player2) players.elementAt(i)).id;
			}
		}
	}

	public final void setReady(int id, boolean ready) {
		Player2 player = findPlayer(id);
		if (player != null) {
			player.ready = ready;
		}
		if (id == GameMidlet.localPlayer.id) {
			GameMidlet.localPlayer.ready = ready;
		}
	}

	/**
	 * A new bet: everyone has to be ready again at the new amount.
	 */
	public final void setBet(int newBet) {
		bet = newBet;
		clearRound();
	}

	/**
	 * The local player's balance as the server gives it, on the local seat too.
	 */
	public final void setBalance(int balance) {
		GameMidlet.localPlayer.balances[NetworkClient.goldIndex] = balance;
		Player2 player = findPlayer(GameMidlet.localPlayer.id);
		if (player != null) {
			player.balances[NetworkClient.goldIndex] = balance;
		}
	}

	/**
	 * Back to the waiting table after a match: nobody is ready.
	 */
	public final void clearRound() {
		for (int i = 0; i < players.size(); i++) {
			((Player2) players.elementAt(i)).ready = false;
		}
		GameMidlet.localPlayer.ready = false;
	}

	/**
	 * Drops the chat log.
	 */
	public final void clear() {
		messages.removeAllElements();
	}

	/**
	 * A chat line from the server: "name: text".
	 */
	public static void showMessage(int playerId, String text) {
		getInstance().addChat(playerId, text);
	}

	public static void showNotice(String text) {
		Display2.messageBox.setup(text, null, new MenuItem("OK", new ReturnToMenuAction(getInstance())), null);
		Display2.currentDialog = Display2.messageBox;
	}

	public final void addChat(int playerId, String text) {
		Player2 player = findPlayer(playerId);
		String name = player == null ? "" : player.name;
		addSystemMessage(new StringBuffer(String.valueOf(name)).append(": ").append(text).toString());
	}

	/**
	 * Appends a line to the log, dropping the oldest beyond LOG_LINES, and shows the log over the
	 * caro board for a while.
	 */
	public final void addSystemMessage(String text) {
		messages.addElement(text);
		while (messages.size() > LOG_LINES) {
			messages.removeElementAt(0);
		}
		BattleScreen.getInstance().messageTimer = 100;
	}

	public final void sendChat(String text) {
		if (text.trim().equals("")) {
			return;
		}
		addChat(GameMidlet.localPlayer.id, text);
		NetworkClient.getInstance().sendChat(room, table, text);
	}

	/**
	 * Asks the server for the opposite of the local seat's ready flag; the flag changes when the
	 * server's answer comes (setReady). Becoming ready needs a balance of at least the bet.
	 */
	final void toggleReady() {
		Player2 player = findPlayer(GameMidlet.localPlayer.id);
		boolean ready = player == null || !player.ready;
		if (ready && GameMidlet.localPlayer.balances[NetworkClient.goldIndex] < bet) {
			showNotice("Bạn không đủ tiền cược.");
			return;
		}
		Display2.showStatus("Đang sẵn sàng");
		NetworkClient.getInstance().sendReady(room, table, ready);
	}

	final void openMenu() {
		Vector items = new Vector();
		items.addElement(new MenuItem("Tin nhắn", new CaroTableAction(this, CaroTableAction.CHAT)));
		items.addElement(new MenuItem("Rời bàn", new CaroTableAction(this, CaroTableAction.LEAVE)));
		Display2.menu.show(items, 0);
	}

	/**
	 * Leaves the table, also in the middle of a match (the opponent then wins), and asks for the
	 * room's table list.
	 */
	final void leave() {
		clear();
		clearRound();
		Display2.showStatus("Đang rời bàn");
		NetworkClient.getInstance().leaveTable(room, table);
		NetworkClient.getInstance().joinRoom(roomId);
	}

	private Player2 findPlayer(int id) {
		for (int i = 0; i < players.size(); i++) {
			Player2 player = (Player2) players.elementAt(i);
			if (player.id == id) {
				return player;
			}
		}
		return null;
	}

	/**
	 * Menu on the left key, and the ready key in the centre, labelled by the local seat's flag.
	 */
	public final void animate() {
		leftCommand = menuKey;
		centerCommand = readyKey;
		Player2 player = findPlayer(GameMidlet.localPlayer.id);
		readyKey.label = player != null && player.ready ? "Không s.sàng" : "Sẵn sàng";
	}

	public final void keyPressed(int key) {
		NameScreen.getInstance().handleKey(key, this);
	}

	/**
	 * Room, table and bet at the top, one line per seat (name, gold, owner and ready marks), then
	 * the chat log.
	 */
	public final void paint(Graphics g) {
		BaseScreen.drawBackground(g);
		int y = 4;
		TextRenderer.label.drawString(g, new StringBuffer("Caro - Phòng ").append(roomId).append(" Bàn ").append(table).toString(), Display2.centerX, y, 2);
		y += lineHeight;
		TextRenderer.regular.drawString(g, new StringBuffer("Cược: ").append(bet).toString(), Display2.centerX, y, 2);
		y += lineHeight + 6;
		for (int i = 0; i < players.size(); i++) {
			Player2 player = (Player2) players.elementAt(i);
			StringBuffer line = new StringBuffer().append(i + 1).append(". ");
			if (player.id == -1) {
				line.append("(trống)");
			} else {
				line.append(player.name).append("  ").append(player.balances[NetworkClient.goldIndex]).append("$");
				if (player.id == ownerId) {
					line.append("  [chủ bàn]");
				}
				if (player.ready) {
					line.append("  [sẵn sàng]");
				}
			}
			TextRenderer.regular.drawString(g, line.toString(), 10, y, 0);
			y += lineHeight;
		}
		y += 6;
		for (int i = 0; i < messages.size(); i++) {
			TextRenderer.infoFont.drawString(g, (String) messages.elementAt(i), 10, y, 0);
			y += lineHeight;
		}
		super.paint(g);
	}
}
