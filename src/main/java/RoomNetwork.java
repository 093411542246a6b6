/*
 * Applies the caro table's server events that RoomPacketHandler passes on as a whole: the table
 * snapshot that seats the player (initRoom) and the money and score changes after a match
 * (updateItems). RoomPacketHandler owns one and hands it to the actions of its message boxes.
 */
import java.util.Vector;

public final class RoomNetwork {

	/**
	 * Sets up the caro table from the snapshot (room, table, owner id, bet, one Player2 per seat)
	 * and shows it; a match goes back to it when it is over.
	 */
	public static void initRoom(byte roomId, byte tableId, int ownerId, int bet, Vector players) {
		Display2.closeDialog();
		Display2.effects.removeAllElements();
		ContextRef table = ContextRef.current();
		table.initTable(roomId, tableId, ownerId, bet, players);
		Display2.returnScreen = table;
		table.show();
	}

	/**
	 * Each item is one player's result row: playerId the player id, kind 1 for a win and -1 for a
	 * loss, amount the change of gold and score the score gained. Both go onto the player's seat,
	 * and onto GameMidlet.localPlayer for the local id.
	 */
	public static void updateItems(Vector items) {
		Vector players = ContextRef.current().players;
		for (int i = 0; i < items.size(); i++) {
			ItemData item = (ItemData) items.elementAt(i);
			for (int k = 0; k < players.size(); k++) {
				Player2 player = (Player2) players.elementAt(k);
				if (player.id == item.playerId) {
					player.balances[NetworkClient.goldIndex] += item.amount;
					player.setScore(player.getScore() + item.score);
				}
			}
			if (item.playerId == GameMidlet.localPlayer.id) {
				GameMidlet.localPlayer.balances[NetworkClient.goldIndex] += item.amount;
				GameMidlet.localPlayer.setScore(GameMidlet.localPlayer.getScore() + item.score);
			}
		}
	}
}
