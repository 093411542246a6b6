/*
 * Decodes the server packets of the Tiến lên table (TÚ LƠ KHƠ) by their command code and applies
 * them through RoomEventHandler and GameTable. The shared table codes keep the layout of the other
 * handlers: 8 snapshot, 9 chat, 11 kick, 12 join, 14 leave, 16 ready, 19 bet. The game's own:
 *   20 deal: b room, b table, b turnSecs, 13 x b card, i firstPlayerId
 *   67 play: b room, b table, i playerId, i nextPlayerId, then the card bytes to the end
 *   63 pass: b room, b table, i passerId (or leaver), i nextPlayerId, bool tableCleared
 *   51 rank: b room, b table, i playerId, b rank (0 = "Tới 1"), i goldDelta, i scoreDelta
 *   52 money: b room, b table, i playerId, i change, utf comment
 *   60 round over: b room, b table, i playerId (-1 none), then that player's card bytes to the end
 *   53 instant win: b room, b table, i playerId, utf text
 *   62 a round is running (to a player who joins during it): b room, b table, b turnSecs
 *   66 play refused, the turn stays: b room, b table, utf text
 * Fields are read in the order the server wrote them; an exception drops the rest of the packet.
 */
import java.io.DataInputStream;
import java.util.Vector;

public final class TienLenPacketHandler implements Handler {

    public static TienLenPacketHandler instance = new TienLenPacketHandler();

    public final void handleMessage(Packet packet) {
        try {
            DataInputStream in = packet.payload();
            GameTable table = GameTable.getInstance();
            switch (packet.command) {
            case NetworkClient.JOIN: {
                byte room = in.readByte();
                byte tableId = in.readByte();
                int ownerId = in.readInt();
                int bet = in.readInt();
                Vector players = new Vector();
                while (in.available() > 0) {
                    Player2 player = new Player2();
                    player.id = in.readInt();
                    if (player.id == -1) {
                        player.setName("");
                    } else {
                        player.setName(in.readUTF());
                        player.balances[NetworkClient.goldIndex] = in.readInt();
                        player.avatarId = in.readShort();
                        player.setScore(in.readInt());
                        player.ready = in.readBoolean();
                        if (player.id == GameMidlet.localPlayer.id) {
                            GameMidlet.localPlayer.setScore(player.getScore());
                        }
                    }
                    player.status = -1;
                    players.addElement(player);
                }
                RoomEventHandler.applyTableState(room, tableId, ownerId, bet, players);
                table.show();
                break;
            }
            case NetworkClient.CHAT: {
                byte room = in.readByte();
                byte tableId = in.readByte();
                int playerId = in.readInt();
                String text = in.readUTF();
                if (isThisTable(room, tableId)) {
                    MessageBoard.addChat(table.players, playerId, text);
                    table.showMessage(playerId, text);
                }
                break;
            }
            case NetworkClient.KICK: {
                byte room = in.readByte();
                byte tableId = in.readByte();
                int playerId = in.readInt();
                if (isThisTable(room, tableId)) {
                    table.resetPlayer(playerId);
                    if (playerId == GameMidlet.localPlayer.id) {
                        Display2.messageBox.setup("Bạn bị kick bởi chủ bàn", null, new MenuItem("OK", new TableKickedAction(table)), null);
                        Display2.currentDialog = Display2.messageBox;
                    }
                }
                break;
            }
            case 12: {
                byte seat = in.readByte();
                Player2 player = new Player2();
                player.id = in.readInt();
                player.setName(in.readUTF());
                player.balances[NetworkClient.goldIndex] = in.readInt();
                player.avatarId = in.readShort();
                player.setScore(in.readInt());
                player.ready = false;
                player.status = -1;
                Display2.alert();
                // A new player makes the next game a first game again, as a leave does.
                table.forceMoveRule = true;
                table.setPlayer(seat, player);
                break;
            }
            case NetworkClient.LEAVE:
                // leaver id, then the new owner's id
                RoomEventHandler.playerLeft(in.readInt(), in.readInt());
                break;
            case NetworkClient.READY: {
                int playerId = in.readInt();
                boolean ready = in.readBoolean();
                Display2.alert();
                if (playerId == GameMidlet.localPlayer.id) {
                    Display2.closeDialog();
                }
                table.setReady(playerId, ready);
                break;
            }
            case NetworkClient.BET: {
                byte room = in.readByte();
                byte tableId = in.readByte();
                int bet = in.readInt();
                Display2.alert();
                if (isThisTable(room, tableId)) {
                    table.setBet(bet);
                }
                break;
            }
            case NetworkClient.START: {
                byte room = in.readByte();
                byte tableId = in.readByte();
                byte turnSecs = in.readByte();
                Vector cards = new Vector();
                for (int i = 0; i < 13; i++) {
                    cards.addElement(new Card(in.readByte()));
                }
                int firstPlayerId = in.readInt();
                if (isThisTable(room, tableId)) {
                    // the cards left painted from the last round go
                    table.drawStatus();
                }
                // RoomEventHandler takes the table id first and the room second.
                RoomEventHandler.startRound(tableId, room, cards, firstPlayerId, turnSecs);
                break;
            }
            case 67: {
                byte room = in.readByte();
                byte tableId = in.readByte();
                int playerId = in.readInt();
                int nextPlayerId = in.readInt();
                byte[] cards = rest(in);
                if (isThisTable(room, tableId)) {
                    table.onCardsPlayed(playerId, cards, nextPlayerId);
                }
                break;
            }
            case 63: {
                byte room = in.readByte();
                byte tableId = in.readByte();
                int playerId = in.readInt();
                int nextPlayerId = in.readInt();
                boolean cleared = in.readBoolean();
                if (isThisTable(room, tableId)) {
                    table.onTurnChanged(playerId, nextPlayerId, cleared);
                }
                break;
            }
            case 51: {
                byte room = in.readByte();
                byte tableId = in.readByte();
                int playerId = in.readInt();
                byte rank = in.readByte();
                int goldDelta = in.readInt();
                int scoreDelta = in.readInt();
                if (isThisTable(room, tableId)) {
                    table.onPlayerArrived(playerId, rank, goldDelta, scoreDelta);
                }
                break;
            }
            case 52: {
                byte room = in.readByte();
                byte tableId = in.readByte();
                int playerId = in.readInt();
                int change = in.readInt();
                String comment = in.readUTF();
                RoomEventHandler.showChipDelta(tableId, room, playerId, change, comment);
                break;
            }
            case 60: {
                byte room = in.readByte();
                byte tableId = in.readByte();
                int playerId = in.readInt();
                byte[] cards = rest(in);
                if (isThisTable(room, tableId)) {
                    RoomEventHandler.applyRoundOver(playerId, cards);
                }
                break;
            }
            case 53: {
                byte room = in.readByte();
                byte tableId = in.readByte();
                RoomInfo info = new RoomInfo();
                info.playerId = in.readInt();
                info.text = in.readUTF();
                if (info.text.length() == 0) {
                    info.text = null;
                }
                RoomEventHandler.applyInstantWin(tableId, room, info);
                break;
            }
            case 62: {
                byte room = in.readByte();
                byte tableId = in.readByte();
                in.readByte();
                if (isThisTable(room, tableId)) {
                    // a round runs without this player: ready stays refused until it ends (60)
                    table.inRound = true;
                }
                break;
            }
            case 66: {
                byte room = in.readByte();
                byte tableId = in.readByte();
                String text = in.readUTF();
                if (isThisTable(room, tableId)) {
                    table.showNotice(text);
                }
                break;
            }
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isThisTable(byte room, byte tableId) {
        return GameTable.getInstance().roomId == room && GameTable.getInstance().tableId == tableId;
    }

    /** The bytes left in the packet body. */
    private static byte[] rest(DataInputStream in) throws java.io.IOException {
        byte[] bytes = new byte[in.available()];
        in.readFully(bytes);
        return bytes;
    }
}
