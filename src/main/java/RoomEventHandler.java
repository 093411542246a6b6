/*
 * Static handlers that apply server table events to the GameTable singleton: table state, seat
 * updates, turns, chip changes, owner changes and card reveals. Most of them drop an event whose
 * table and room ids differ from the current table. Several close the current dialog before doing
 * anything else.
 */
import java.util.Vector;

public final class RoomEventHandler {

    public static void applyTableState(byte room, byte table, int ownerId, int bet, Vector players) {
        Display2.closeDialog();
        Display2.effects.removeAllElements();
        GameTable.getInstance().setRoom(room, table, ownerId, bet, players);
        GameTable.getInstance().forceMoveRule = true;
        GameTable.getInstance().inRound = false;
        // The player whose id equals ownerId is marked ready. The local balance for the active
        // currency is copied from the server's entry for the local player.
        for (int i = 0; i < players.size(); i++) {
            Player2 player = (Player2) players.elementAt(i);
            if (player.id == ownerId) {
                player.ready = true;
            }
            if (player.id == GameMidlet.localPlayer.id) {
                GameMidlet.localPlayer.balances[NetworkClient.goldIndex] = player.balances[NetworkClient.goldIndex];
            }
        }
        GameTable.getInstance().reset();
        GameTable.getInstance().endRound(false);
        GameTable.getInstance().drawStatus();
    }

    public static void startRound(byte table, byte room, Vector cards, int firstPlayerId, byte turnSecs) {
        
        Display2.closePopups();
        Display2.closeDialog();
        // Popups and the dialog are already closed at this point, so they close even for an event
        // about another table.
        if (GameTable.getInstance().tableId != table
                || GameTable.getInstance().roomId != room) {
            return;
        }

        // Ready flags are cleared before beginRound starts the round from the dealt cards.
        for (int index = 0; index < GameTable.getInstance().players.size(); index++) {
            Player2 player = (Player2) GameTable.getInstance().players.elementAt(index);
            player.ready = false;
        }

        GameTable.getInstance().beginRound(firstPlayerId, turnSecs, cards);

        if (CardRules.hasInstantWin(cards, GameTable.getInstance().forceMoveRule)) {                
            // message 53 carries the room and table ids
            Packet message = new Packet(53);
            // A failed write is swallowed and the message is sent anyway.
            try {
                message.getWriter().writeByte(room);
                message.getWriter().writeByte(table);
            } catch (Exception e) {
            }
            PacketSender.getInstance().connection.send(message);
        }
    }

    public static void applyInstantWin(byte table, byte room, RoomInfo info) {
        
        Display2.closeDialog();
        GameTable gameTable = GameTable.getInstance();
        if (gameTable.tableId == table
                && gameTable.roomId == room) {
            gameTable.endRound();
            if (info.text != null) {
                gameTable.showBubble(info.playerId, info.text);
            }

            gameTable.showMessage(info.playerId, "Tới trắng");
            // At this table only, the named player gets status 4 and every other player gets
            // status 3.
            for (int j = 0; j < gameTable.players.size(); j++) {
                Player2 player = (Player2) gameTable.players.elementAt(j);
                if (player.id == info.playerId) {
                    player.status = 4;
                } else {
                    player.status = 3;
                }
            }
        }
    }

    public static void showChipDelta(byte table, byte room, int playerId, int change, String comment) {
        if (change == 0) {
            return;
        }

        // Dropped for another table or room. While the table screen is not current, only the local
        // player's change is applied.
        if (GameTable.getInstance().roomId != room
                || GameTable.getInstance().tableId != table
                || (Display2.currentScreen != GameTable.getInstance()
                && playerId != GameMidlet.localPlayer.id)) {
            return;
        }

        String name = "";
        if (GameMidlet.localPlayer.id == playerId) {
            // The local player's balance is changed here, and the seated copy in the loop below is
            // changed as well.
            GameMidlet.localPlayer.balances[NetworkClient.goldIndex] += change;
        }

        for (int k = 0; k < GameTable.getInstance().players.size(); k++) {
            Player2 player = (Player2) GameTable.getInstance().players.elementAt(k);
            if (player.id == playerId) {
                player.balances[NetworkClient.goldIndex] += change;
                name = player.name;
            }
        }

        // name stays empty when the player is not seated at this table, so only seated players get
        // the message and bubble. A change of 500 shows "+500", and -200 shows "-200".
        if (!name.equals("")) {

            GameTable.getInstance().showMessage(playerId, comment);
            GameTable.getInstance().showBubble(playerId,
                    change > 0 ? ("+" + change) : ("" + change));
        }
    }

    public static void playerLeft(int playerId, int newOwnerId) {

        Display2.alert();
        GameTable.getInstance().forceMoveRule = true;
        GameTable.getInstance().resetPlayer(playerId);
        GameTable.getInstance().setOwner(newOwnerId);
        GameTable.getInstance().clearReady();
        for (int k = 0; k < GameTable.getInstance().players.size(); k++) {
            Player2 player = (Player2) GameTable.getInstance().players.elementAt(k);
            if (player.id == playerId) {
                // Status 3 is set after ready flags were cleared and the owner was updated.
                player.status = 3;
            }
        }
    }

    public static void applyRoundOver(int playerId, byte cardData[]) {
        GameTable.getInstance().inRound = false;
        GameTable.getInstance().forceMoveRule = false;
        GameTable.getInstance().endRound();
        // -1 means no cards are shown, but the round is still marked over.
        if (playerId != -1) {
            GameTable.getInstance().revealCards(playerId, cardData);
        }
    }
}
