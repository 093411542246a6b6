/*
 * Decodes incoming game packets by their command code and applies them to the client state. Each
 * case reads its fields in the exact order the sender wrote them, then hands the values to
 * RoomManager, Display2 or the object returned by GameTableScreen.getInstance(). Most table events are applied
 * only when their two leading coordinate bytes equal that object's roomId and tableId, so events
 * for another table are read and then dropped. Any exception while reading or applying is caught
 * and printed, so a short or malformed packet ends only its own handling.
 */
import java.util.Vector;

public final class GamePacketHandler implements Handler {

    /**
     * Shared instance; nothing is kept between packets except the manager field, so one handler
     * serves every packet.
     */
    public static GamePacketHandler instance = new GamePacketHandler();
    /**
     * Passed to ReturnListener when the local player is kicked; no other case uses it.
     */
    private RoomManager manager = new RoomManager();

    public final void handleMessage(Packet packet) {
        System.out.println("msg: " + packet.command);
        try {
            switch (packet.command) {
                case NetworkClient.JOIN: {
                    // Table snapshot: four header fields, then player records repeated until the
                    // packet body is used up, so the player count is never sent.
                    byte room = packet.payload().readByte();
                    byte table = packet.payload().readByte();
                    int ownerId = packet.payload().readInt();
                    int bet = packet.payload().readInt();
                    Vector players = new Vector();
                    while (packet.payload().available() > 0) {
                        Player2 p = new Player2();
                        p.id = packet.payload().readInt();
                        // An id of -1 marks an empty seat; no further fields follow it, so the
                        // next int read starts the next record.
                        if (p.id == -1) {
                            p.setName("");
                        } else {
                            p.setName(packet.payload().readUTF());
                            // Only slot 5 of balances comes from the packet; the other slots keep
                            // what a new Player2 holds.
                            p.balances[NetworkClient.goldIndex] = packet.payload().readInt();
                            p.avatarId = packet.payload().readShort();
                            p.setScore(packet.payload().readInt());
                            p.ready = packet.payload().readBoolean();
                            // For the local player's record, score and balances are copied into
                            // GameMidlet.localPlayer; the balances array is shared by reference
                            // from then on.
                            if (p.id == GameMidlet.localPlayer.id) {
                                GameMidlet.localPlayer.setScore(p.getScore());
                                GameMidlet.localPlayer.balances = p.balances;
                            }
                        }
                        players.addElement(p);
                    }
                    RoomManager.updateTable(room, table, ownerId, bet, players);
                    return;
                }
                case NetworkClient.CHAT: {
                    // The first byte is compared with room and the second with table before
                    // the int and text are passed to showChatBubble.
                    byte room = packet.payload().readByte();
                    byte table = packet.payload().readByte();
                    int playerId = packet.payload().readInt();
                    String text = packet.payload().readUTF();
                    if (GameTableScreen.getInstance().room == room && GameTableScreen.getInstance().table == table) {
                        MessageBoard.addChat(GameTableScreen.getInstance().players, playerId, text);
                        GameTableScreen.getInstance().showChatBubble(playerId, text);
                    }
                    return;
                }
                case NetworkClient.KICK: {
                    // Kick event, with the same coordinate order as the case above.
                    byte room = packet.payload().readByte();
                    byte table = packet.payload().readByte();
                    int playerId = packet.payload().readInt();
                    if (GameTableScreen.getInstance().room == room && GameTableScreen.getInstance().table == table) {
                        GameTableScreen.getInstance().resetSeat(playerId);
                        // Only a kicked local player sees the popup; its OK item gets a
                        // ReturnListener built on this.manager.
                        if (playerId == GameMidlet.localPlayer.id) {
                            Display2.messageBox.setup("Bạn bị kick bởi chủ bàn",
                                    null, new MenuItem("OK", new ReturnListener(this.manager)), null);
                            Display2.currentDialog = Display2.messageBox;
                        }
                    }
                    return;
                }
                case 12: {
                    Player2 player = new Player2();
                    // Join event: the record carries no coordinates, so it is applied without the
                    // room and table check; ready is forced to false and status to -1.
                    byte seat = packet.payload().readByte();
                    player.id = packet.payload().readInt();
                    player.setName(packet.payload().readUTF());
                    player.balances[NetworkClient.goldIndex] = packet.payload().readInt();
                    player.avatarId = packet.payload().readShort();
                    player.setScore(packet.payload().readInt());
                    player.ready = false;
                    player.status = -1;
                    Display2.alert();
                    GameTableScreen.getInstance().setPlayer(seat, player);
                    return;
                }
                case NetworkClient.LEAVE:
                    // Java evaluates arguments left to right, so the first int read becomes the
                    // first argument.
                    RoomManager.playerLeft(
                            packet.payload().readInt(),
                            packet.payload().readInt());
                    return;
                case NetworkClient.READY: {
                    // Ready change; when it concerns the local player the open dialog is closed
                    // before the flag is stored.
                    int playerId = packet.payload().readInt();
                    boolean isReady = packet.payload().readBoolean();
                    Display2.alert();
                    if (playerId == GameMidlet.localPlayer.id) {
                        Display2.closeDialog();
                    }
                    GameTableScreen.getInstance().setSeatReady(playerId, isReady);
                    return;
                }
                case NetworkClient.BET: {
                    // New table bet: the first byte is compared with room and the second
                    // with table.
                    byte room = packet.payload().readByte();
                    byte table = packet.payload().readByte();
                    int newBet = packet.payload().readInt();
                    Display2.alert();
                    if (GameTableScreen.getInstance().room == room && GameTableScreen.getInstance().table == table) {
                        GameTableScreen.getInstance().setBetAmount(newBet);
                    }
                    return;
                }
                case NetworkClient.START: {
                    // Deal event: three bytes, exactly 13 card bytes each wrapped as Card(value,
                    // true), then a player id; the third byte goes to startRound first.
                    byte room = packet.payload().readByte();
                    byte table = packet.payload().readByte();
                    byte deadline = packet.payload().readByte();
                    Vector cards = new Vector();
                    for (int i = 0; i < 13; i++) {
                        byte cardValue = packet.payload().readByte();
                        cards.addElement(new Card(cardValue, true));
                    }
                    int playerId = packet.payload().readInt();
                    if (GameTableScreen.getInstance().room == room && GameTableScreen.getInstance().table == table) {
                        GameTableScreen.getInstance().startRound(deadline, cards, playerId);
                    }
                    return;
                }
                case 21: {
                    // The coordinate bytes are widened to int, keeping their signed value, before
                    // comparison.
                    int room = packet.payload().readByte();
                    int table = packet.payload().readByte();
                    int playerId = packet.payload().readInt();
                    if (GameTableScreen.getInstance().room == room && GameTableScreen.getInstance().table == table) {
                        GameTableScreen.getInstance().markArranged(playerId);
                    }
                    return;
                }
                case 51: {
                    // Result event for four seats, with two body layouts chosen by allRevealed; a
                    // block of 12 score ints, three per seat, follows either layout.
                    byte room = packet.payload().readByte();
                    byte table = packet.payload().readByte();
                    boolean allRevealed = packet.payload().readBoolean();
                    final byte[][] groupValues = new byte[4][3];
                    final byte[][] handCards = new byte[4][13];
                    final boolean[] fouled = new boolean[4];
                    final byte[][] groupKinds = new byte[4][3];
                    final int[][] scores = new int[4][3];
                    final int[] totals = new int[4];
                    // -1 marks an unused card slot, so a seat that sends fewer than 13 cards, or
                    // none, keeps -1 in the rest.
                    for (int seatIdx = 0; seatIdx < 4; ++seatIdx) {
                        for (int j = 0; j < 13; ++j) handCards[seatIdx][j] = -1;
                    }
                    if (allRevealed) {
                        for (int seatIdx = 0; seatIdx < 4; ++seatIdx) {
                            // Per seat, a leading byte of -1 means nothing more follows; otherwise
                            // one group value, one kind, 13 cards only when that kind is positive,
                            // then a total. Only index 0 of the group arrays is filled in this
                            // layout.
                            byte first = packet.payload().readByte();
                            if (first != -1) {
                                groupValues[seatIdx][0] = first;
                                groupKinds[seatIdx][0] = packet.payload().readByte();
                                if (groupKinds[seatIdx][0] > 0) {
                                    for (int j = 0; j < 13; ++j) {
                                        handCards[seatIdx][j] = packet.payload().readByte();
                                    }
                                }
                                totals[seatIdx] = packet.payload().readInt();
                            }
                        }
                    } else {
                        for (int seatIdx = 0; seatIdx < 4; ++seatIdx) {
                            // Per seat: a flag, then up to 13 cards; a -1 terminator is consumed
                            // when fewer than 13 are sent, and none is read after 13.
                            fouled[seatIdx] = packet.payload().readBoolean();
                            byte card;
                            // a -1 ends the card list early
                            for (int j = 0; j < 13 && (card = packet.payload().readByte()) != -1; ++j) {
                                handCards[seatIdx][j] = card;
                            }
                            // Group values, kinds and the total follow only for seats that sent at
                            // least one card.
                            if (handCards[seatIdx][0] != -1) {
                                for (int j = 0; j < 3; ++j) {
                                    groupValues[seatIdx][j] = packet.payload().readByte();
                                }
                                for (int j = 0; j < 3; ++j) {
                                    groupKinds[seatIdx][j] = packet.payload().readByte();
                                }
                                totals[seatIdx] = packet.payload().readInt();
                            }
                        }
                    }
                    // Read for all four seats in both layouts, even for seats that sent nothing
                    // above.
                    for (int seatIdx = 0; seatIdx < 4; ++seatIdx) {
                        for (int j = 0; j < 3; ++j) {
                            scores[seatIdx][j] = packet.payload().readInt();
                        }
                    }
                    if (GameTableScreen.getInstance().room == room && GameTableScreen.getInstance().table == table) {
                        GameTableScreen.getInstance().applyResult(allRevealed, groupValues, handCards, fouled, groupKinds, scores, totals);
                    }
                    return;
                }
                case 52:
                    System.out.println("bonus money");
                    // The body is read only while the local player is at a round (ready);
                    // otherwise its fields are left unread and the event is ignored.
                    if (GameTableScreen.getInstance().ready) {
                        byte roomByte = packet.payload().readByte();
                        byte tableByte = packet.payload().readByte();
                        int playerId = packet.payload().readInt();
                        int gold = packet.payload().readInt();
                        String text = packet.payload().readUTF();

                        // tableId is checked against the second byte and roomId against the first,
                        // the same pairing as the other cases.
                        if (GameTableScreen.getInstance().table == tableByte && GameTableScreen.getInstance().room == roomByte) {
                            GameTableScreen.getInstance().addGold(playerId, gold, text);
                        }
                        return;
                    } else {
                        return;
                    }
                case 62: {
                    final byte room = packet.payload().readByte();
                    final byte table = packet.payload().readByte();
                    final byte timeLimit = packet.payload().readByte();

                    if (GameTableScreen.getInstance().table == table && GameTableScreen.getInstance().room == room) {
                        // The third byte is passed on with a fixed second argument of 0.
                        GameTableScreen.getInstance().showRunningRound(timeLimit, 0);
                    }
                    return;
                }
                default:
                    // Unknown command codes are ignored.
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }
}
