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
     * Shared instance; nothing is kept between packets except the room field, so one handler
     * serves every packet.
     */
    public static GamePacketHandler instance = new GamePacketHandler();
    /**
     * Passed to ReturnListener when the local player is kicked; no other case uses it.
     */
    private RoomManager room = new RoomManager();

    public final void handleMessage(Packet r) {
        System.out.println("msg: " + r.command);
        try {
            switch (r.command) {
                case 8: {
                    // Table snapshot: four header fields, then player records repeated until the
                    // packet body is used up, so the player count is never sent.
                    byte zoneId = r.payload().readByte();
                    byte seatNo = r.payload().readByte();
                    int action = r.payload().readInt();
                    int dealerPos = r.payload().readInt();
                    Vector players = new Vector();
                    while (r.payload().available() > 0) {
                        Player2 p = new Player2();
                        p.id = r.payload().readInt();
                        // An id of -1 marks an empty seat; no further fields follow it, so the
                        // next int read starts the next record.
                        if (p.id == -1) {
                            p.setName("");
                        } else {
                            p.setName(r.payload().readUTF());
                            // Only slot 5 of balances comes from the packet; the other slots keep
                            // what a new Player2 holds.
                            p.balances[5] = r.payload().readInt();
                            p.rank = r.payload().readShort();
                            p.setScore(r.payload().readInt());
                            p.ready = r.payload().readBoolean();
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
                    RoomManager.updateTable(zoneId, seatNo, action, dealerPos, players);
                    return;
                }
                case 9: {
                    // The first byte is compared with room and the second with table before
                    // the int and text are passed to showChatBubble.
                    byte tableIdx = r.payload().readByte();
                    byte sourceSeat = r.payload().readByte();
                    int time = r.payload().readInt();
                    String command = r.payload().readUTF();
                    int duration = time;
                    String command2 = command;
                    if (GameTableScreen.getInstance().room == tableIdx && GameTableScreen.getInstance().table == sourceSeat) {
                        MessageBoard.addChat(GameTableScreen.getInstance().players, duration, command2);
                        GameTableScreen.getInstance().showChatBubble(duration, command2);
                    }
                    return;
                }
                case 11: {
                    // Kick event, with the same coordinate order as the case above.
                    byte b = r.payload().readByte();
                    byte b2 = r.payload().readByte();
                    int playerId = r.payload().readInt();
                    RoomManager roomRef = this.room;
                    int playerId2 = playerId;
                    byte coordSeat = b2;
                    byte coordTable = b;
                    RoomManager manager = roomRef;
                    if (GameTableScreen.getInstance().room == coordTable && GameTableScreen.getInstance().table == coordSeat) {
                        GameTableScreen.getInstance().resetSeat(playerId2);
                        // Only a kicked local player sees the popup; its OK item gets a
                        // ReturnListener built on this.room.
                        if (playerId2 == GameMidlet.localPlayer.id) {
                            Display2.messageBox.setup("Bạn bị kick bởi chủ bàn",
                                    null, new MenuItem("OK", new ReturnListener(manager)), null);
                            Display2.currentDialog = Display2.messageBox;
                        }
                    }
                    return;
                }
                case 12: {
                    Player2 pokerp = new Player2();
                    // Join event: the record carries no coordinates, so it is applied without the
                    // room and table check; ready is forced to false and status to -1.
                    byte seatNo2 = r.payload().readByte();
                    pokerp.id = r.payload().readInt();
                    pokerp.setName(r.payload().readUTF());
                    pokerp.balances[5] = r.payload().readInt();
                    pokerp.rank = r.payload().readShort();
                    pokerp.setScore(r.payload().readInt());
                    pokerp.ready = false;
                    pokerp.status = -1;
                    Player2 pp = pokerp;
                    byte seat = seatNo2;
                    Display2.alert();
                    pp.ready = false;
                    GameTableScreen.getInstance().setPlayer(seat, pp);
                    return;
                }
                case 14:
                    // Java evaluates arguments left to right, so the first int read becomes the
                    // first argument.
                    RoomManager.playerLeft(
                            r.payload().readInt(),
                            r.payload().readInt());
                    return;
                case 16: {
                    // Ready change; when it concerns the local player the open dialog is closed
                    // before the flag is stored.
                    int playerId3 = r.payload().readInt();
                    boolean isReady = r.payload().readBoolean();
                    int sourcePlayerId = playerId3;
                    Display2.alert();
                    if (sourcePlayerId == GameMidlet.localPlayer.id) {
                        Display2.closeDialog();
                    }
                    GameTableScreen.getInstance().setSeatReady(sourcePlayerId, isReady);
                    return;
                }
                case 19: {
                    // New table bet: the first byte (seat2) is compared with room and the second
                    // (part) with table.
                    byte seat2 = r.payload().readByte();
                    byte part = r.payload().readByte();
                    int newBet = r.payload().readInt();
                    byte sourceSeat2 = part;
                    byte targetSeat = seat2;
                    Display2.alert();
                    if (GameTableScreen.getInstance().room == targetSeat && GameTableScreen.getInstance().table == sourceSeat2) {
                        GameTableScreen.getInstance().setBetAmount(newBet);
                    }
                    return;
                }
                case 20: {
                    // Deal event: three bytes, exactly 13 card bytes each wrapped as Card(value,
                    // true), then a player id; the third byte goes to startRound first.
                    byte table3 = r.payload().readByte();
                    byte zone3 = r.payload().readByte();
                    byte sourceRoom2 = r.payload().readByte();
                    Vector cards = new Vector();
                    for (int i = 0; i < 13; i++) {
                        byte cardValue = r.payload().readByte();
                        cards.addElement(new Card(cardValue, true));
                    }
                    int playerId4 = r.payload().readInt();
                    Vector cards2 = cards;
                    byte h2 = sourceRoom2;
                    if (GameTableScreen.getInstance().room == table3 && GameTableScreen.getInstance().table == zone3) {
                        GameTableScreen.getInstance().startRound(h2, cards2, playerId4);
                    }
                    return;
                }
                case 21: {
                    // The coordinate bytes are widened to int, keeping their signed value, before
                    // comparison.
                    int table2 = r.payload().readByte();
                    int zone2 = r.payload().readByte();
                    int sourceRoom = r.payload().readInt();
                    if (GameTableScreen.getInstance().room == table2 && GameTableScreen.getInstance().table == zone2) {
                        GameTableScreen.getInstance().markRevealed(sourceRoom);
                    }
                    return;
                }
                case 51: {
                    // Result event for four seats, with two body layouts chosen by isLastRound; a
                    // block of 12 score ints, three per seat, follows either layout.
                    byte table4 = r.payload().readByte();
                    byte zone4 = r.payload().readByte();
                    boolean isLastRound = r.payload().readBoolean();
                    final byte[][] groupValues = new byte[4][3];
                    final byte[][] handCards = new byte[4][13];
                    final boolean[] flags = new boolean[4];
                    final byte[][] groupKinds = new byte[4][3];
                    final int[][] scores = new int[4][3];
                    final int[] totals = new int[4];
                    // -1 marks an unused card slot, so a seat that sends fewer than 13 cards, or
                    // none, keeps -1 in the rest.
                    for (int seatIdx = 0; seatIdx < 4; ++seatIdx) {
                        for (int j = 0; j < 13; ++j) handCards[seatIdx][j] = -1;
                    }
                    if (isLastRound) {
                        for (int seatIdx = 0; seatIdx < 4; ++seatIdx) {
                            // Per seat, a leading byte of -1 means nothing more follows; otherwise
                            // one group value, one kind, 13 cards only when that kind is positive,
                            // then a total. Only index 0 of the group arrays is filled in this
                            // layout.
                            byte first;
                            if ((first = r.payload().readByte()) != -1) {
                                groupValues[seatIdx][0] = first;
                                groupKinds[seatIdx][0] = r.payload().readByte();
                                if (groupKinds[seatIdx][0] > 0) {
                                    for (int j = 0; j < 13; ++j) {
                                        handCards[seatIdx][j] = r.payload().readByte();
                                    }
                                }
                                totals[seatIdx] = r.payload().readInt();
                            }
                        }
                    } else {
                        for (int seatIdx = 0; seatIdx < 4; ++seatIdx) {
                            // Per seat: a flag, then up to 13 cards; a -1 terminator is consumed
                            // when fewer than 13 are sent, and none is read after 13.
                            flags[seatIdx] = r.payload().readBoolean();
                            byte card;
                            // a -1 ends the card list early
                            for (int j = 0; j < 13 && (card = r.payload().readByte()) != -1; ++j) {
                                handCards[seatIdx][j] = card;
                            }
                            // Group values, kinds and the total follow only for seats that sent at
                            // least one card.
                            if (handCards[seatIdx][0] != -1) {
                                for (int j = 0; j < 3; ++j) {
                                    groupValues[seatIdx][j] = r.payload().readByte();
                                }
                                for (int j = 0; j < 3; ++j) {
                                    groupKinds[seatIdx][j] = r.payload().readByte();
                                }
                                totals[seatIdx] = r.payload().readInt();
                            }
                        }
                    }
                    // Read for all four seats in both layouts, even for seats that sent nothing
                    // above.
                    for (int seatIdx = 0; seatIdx < 4; ++seatIdx) {
                        for (int j = 0; j < 3; ++j) {
                            scores[seatIdx][j] = r.payload().readInt();
                        }
                    }
                    if (GameTableScreen.getInstance().room == table4 && GameTableScreen.getInstance().table == zone4) {
                        GameTableScreen.getInstance().applyResult(isLastRound, groupValues, handCards, flags, groupKinds, scores, totals);
                    }
                    return;
                }
                case 52:
                    System.out.println("bonus money");
                    // The body is read only while the local player is at a round (ready);
                    // otherwise its fields are left unread and the event is ignored.
                    if (GameTableScreen.getInstance().ready) {
                        byte roomByte = r.payload().readByte();
                        byte tableByte = r.payload().readByte();
                        int kindValue = r.payload().readInt();
                        int indexValue = r.payload().readInt();
                        String text = r.payload().readUTF();

                        int index = indexValue;
                        int kind = kindValue;
                        // tableId is checked against the second byte and roomId against the first,
                        // the same pairing as the other cases.
                        if (GameTableScreen.getInstance().table == tableByte && GameTableScreen.getInstance().room == roomByte) {
                            GameTableScreen.getInstance().addScore(kind, index, text);
                        }
                        return;
                    } else {
                        return;
                    }
                case 62: {
                    final byte coordTable_ = r.payload().readByte();
                    final byte coordSeat_ = r.payload().readByte();
                    final byte nextCard_ = r.payload().readByte();

                    if (GameTableScreen.getInstance().table == coordSeat_ && GameTableScreen.getInstance().room == coordTable_) {
                        // The third byte is passed on with a fixed second argument of 0.
                        GameTableScreen.getInstance().settle(nextCard_, 0);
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
