/*
 * Applies server table events to the PokerTable singleton: joining a table, a player leaving, and
 * a new round starting.
 */
import java.util.Vector;

public final class TableNetwork {

    /**
     * Marks the owner's seat ready and copies the local player's balance from its seat entry
     * before activating the table and resetting its game state.
     */
    public static void joinTable(byte roomId, byte tableId, int ownerId, int bet, Vector players) {
        Display2.closeDialog();
        Display2.effects.removeAllElements();
        PokerTable.getInstance().initTable(roomId, tableId, ownerId, bet, players);
        for (int i = 0; i < players.size(); i++) {
            Player2 player = (Player2) players.elementAt(i);
            if (player.id == ownerId)
                player.ready = true;
            if (player.id == GameMidlet.localPlayer.id)
                GameMidlet.localPlayer.balances[NetworkClient.goldIndex] = player.balances[NetworkClient.goldIndex];
        }

        PokerTable.getInstance().show();
        PokerTable.getInstance().endGame(false);
        PokerTable.getInstance().refreshStake();
    }

    /**
     * After removing the player and resetting bets, sets status 3 on any seat entry that still
     * carries the leaving id.
     */
    public static void playerLeft(int playerId, int ownerId) {
        Display2.alert();
        PokerTable.getInstance().removePlayer(playerId);
        PokerTable.getInstance().setOwner(ownerId);
        PokerTable table = PokerTable.getInstance();
        table.clearReady();
        for (int i = 0; i < table.players.size(); i++) {
            Player2 player = (Player2) table.players.elementAt(i);
            if (player.id == playerId)
                player.status = 3;
        }

    }

    public static void startRound(byte tableId, byte roomId, Vector cards, int firstId, byte timeLimit, int chips[], int balance) {
        BaseScreen.resetBuffer();
        Display2.closeDialog();
        // Ignores the round unless it targets the table currently shown.
        if (!(PokerTable.getInstance().tableId == tableId && PokerTable.getInstance().roomId == roomId))
            return;
        for (int i = 0; i < PokerTable.getInstance().players.size(); i++) {
            // Ready flags are cleared before the table's own startRound runs.
            Player2 player = (Player2) PokerTable.getInstance().players.elementAt(i);
            player.ready = false;
        }

        PokerTable.getInstance().startRound(firstId, timeLimit, cards, chips, balance);
    }

}
