/*
 * Decodes server packets for the room and battle views by switching on packet.command and reading
 * fields from packet.payload() in a fixed order, then hands them to RoomNetwork, ContextRef,
 * BattleScreen, Display2 and GameMidlet. Most cases read a room byte and a table byte first and
 * act only when these match the current ContextRef room and table, or the BattleScreen's, so
 * packets for other tables are still consumed but change nothing. Types 27 and 37 leave the switch
 * with break so that a trailing item list is read; every other case returns. Any exception during
 * decoding is printed and the rest of that packet is dropped.
 */
import java.util.Vector;

public final class RoomPacketHandler
  implements Handler
{
  /**
   * One RoomNetwork owned by this handler, passed to the actions built for message boxes in cases
   * 11 and 24.
   */
  private RoomNetwork network = new RoomNetwork();
  public static RoomPacketHandler instance = new RoomPacketHandler();

  /**
   * The payload is read as a stream, so each case must read exactly the fields the sender wrote,
   * in the same order; reading one more or one fewer shifts every later field of the packet.
   */
  public final void handleMessage(Packet packet)
  {
    try
    {
      switch (packet.command)
      {
      case NetworkClient.JOIN:
        // Header of two bytes and two ints, then player records until the payload is empty. An id
        // of -1 is an empty seat and has no further fields; any other id is followed by name,
        // gold, rank, score and the ready flag.
        byte roomId = packet.payload().readByte();
        byte tableId = packet.payload().readByte();
        int ownerId = packet.payload().readInt();
        int bet = packet.payload().readInt();

        Vector players = new Vector();
        while (packet.payload().available() > 0) {
          Player2 player = new Player2();
          player.id = packet.payload().readInt();
          if (player.id == -1) player.name = ""; else {
            player.name = packet.payload().readUTF();
            player.balances[NetworkClient.goldIndex] = packet.payload().readInt();
            player.avatarId = packet.payload().readShort();
            player.setScore(packet.payload().readInt());
            player.ready = packet.payload().readBoolean();
            // When the list contains the local player, the server's score and gold are copied onto
            // GameMidlet.localPlayer, so the local copy follows the server.
            if (player.id == GameMidlet.localPlayer.id) {
              GameMidlet.localPlayer.setScore(player.getScore());
              GameMidlet.localPlayer.balances[NetworkClient.goldIndex] = player.balances[NetworkClient.goldIndex];
            }
          }
          // Empty seats are added as well, so the Vector holds one entry per record, in arrival
          // order.
          players.addElement(player);
        }

        RoomNetwork.initRoom(roomId, tableId, ownerId, bet, players);
        return;

      case NetworkClient.CHAT:
        // All four fields are read before the match check, so the stream is fully consumed even
        // when the packet is for another table.
        byte room = packet.payload().readByte();
        byte table = packet.payload().readByte();
        int playerId = packet.payload().readInt();
        String text = packet.payload().readUTF();

        if ((ContextRef.current().room == room) && (ContextRef.current().table == table)) {
          ContextRef.showMessage(playerId, text);
        }
        return;

      case NetworkClient.KICK:
        room = packet.payload().readByte();
        table = packet.payload().readByte();
        playerId = packet.payload().readInt();

        // Captured so the OK action of the message box below can work through this handler's
        // RoomNetwork.
        RoomNetwork roomNetwork = this.network;

        if ((ContextRef.current().room == room) && (ContextRef.current().table == table)) {
          ContextRef.current().removeSeat(playerId);

          // The seat is removed for any id, but only the local player's own removal hides the
          // popup and shows a message box whose only button starts a LoadTableListAction.
          if (playerId == GameMidlet.localPlayer.id) {
            Display2.menu.visible = false;

            Display2.messageBox.setup("Bạn bị kick bởi chủ bàn", null, new MenuItem("OK", new LoadTableListAction(roomNetwork)), null);

            Display2.currentDialog = Display2.messageBox;
          }
        }
        return;

      case 12:
        // Seat byte, then a player record without a ready flag; the new player always starts not
        // ready.
        Player2 newPlayer = new Player2();

        byte seat = packet.payload().readByte();

        newPlayer.id = packet.payload().readInt();

        newPlayer.name = packet.payload().readUTF();

        newPlayer.balances[NetworkClient.goldIndex] = packet.payload().readInt();

        newPlayer.avatarId = packet.payload().readShort();

        newPlayer.setScore(packet.payload().readInt());

        newPlayer.ready = false;

        // Track 3 is played once: volume from slot 0 of Display2.settings.settings, loop count 1, then
        // startPlayer.
        GameMidlet.playTrack(3);
        GameMidlet.setVolume(Display2.settings.settings[0] * 10);

        GameMidlet.player.setLoopCount(1);

        GameMidlet.startPlayer();
        Display2.alert();
        ContextRef.current().addPlayer(seat, newPlayer);
        return;

      case NetworkClient.LEAVE:
        // No table or seat check here: the removal, balance update and round reset always apply to
        // the current context.
        playerId = packet.payload().readInt();

        int balance = packet.payload().readInt();
        Display2.alert();

        // The status line is set only while the battle screen is active.
        if (BattleScreen.getInstance().active) {
          BattleScreen.getInstance().setStatus("Đối thủ thoát ngang khỏi bàn. Bạn giành chiến thắng");
        }
        ContextRef.current().removeSeat(playerId);
        ContextRef.current().setBalance(balance);
        ContextRef.current().clearRound();
        return;

      case NetworkClient.READY:
        playerId = packet.payload().readInt();

        boolean ready = packet.payload().readBoolean();

        Display2.alert();

        // Only the local player's own ready change closes the open dialog; everyone's state is
        // updated below.
        if (playerId == GameMidlet.localPlayer.id) {
           Display2.closeDialog();
        }

        ContextRef.current().setReady(playerId, ready);
        return;

      case NetworkClient.BET:
        room = packet.payload().readByte();
        table = packet.payload().readByte();
        int newBet = packet.payload().readInt();

        Display2.alert();

        // The gold value is read in every case but applied only for the matching room and table.
        if ((ContextRef.current().room == room) && (ContextRef.current().table == table)) {
          ContextRef.current().setBet(newBet);
        }
        return;

      case NetworkClient.START:
        room = packet.payload().readByte();
        table = packet.payload().readByte();
        // The extra byte turnSeconds goes to start together with the int.
        byte turnSeconds = packet.payload().readByte();
        playerId = packet.payload().readInt();

        // The dialog is hidden for every packet of this type, while the dialog queue is cleared
        // only for the matching seat.
        Display2.closeDialog();

        if ((ContextRef.current().table == table) && (ContextRef.current().room == room)) {
          Display2.effects.removeAllElements();
          // The battle screen takes over the table the player is sitting at
          BattleScreen.getInstance().roomId = ContextRef.current().roomId;
          BattleScreen.getInstance().room = ContextRef.current().room;
          BattleScreen.getInstance().table = ContextRef.current().table;
          BattleScreen.getInstance().players = ContextRef.current().players;
          // start runs before show, so the screen is set up before it is shown.
          BattleScreen.getInstance().start(playerId, turnSeconds);
          BattleScreen.getInstance().show();
        }
        return;

      case 21:
        room = packet.payload().readByte();
        table = packet.payload().readByte();
        playerId = packet.payload().readInt();
        byte row = packet.payload().readByte();
        byte col = packet.payload().readByte();
        int nextPlayerId = packet.payload().readInt();

        // Track 1 when the mover is the local player, track 2 otherwise; the sound plays even when
        // the move belongs to another table.
        GameMidlet.playTrack(playerId == GameMidlet.localPlayer.id ? 1 : 2);
        GameMidlet.setVolume(Display2.settings.settings[0] * 10);
        GameMidlet.player.setLoopCount(1);
        GameMidlet.startPlayer();
        Display2.alert();

        if ((BattleScreen.getInstance().table == table) && (BattleScreen.getInstance().room == room)) {
          BattleScreen.getInstance().onMove(playerId, row, col, nextPlayerId);
        }
        return;

      case 22:
        // The winning move: as for a move (21), only the match at this room and table takes it;
        // -1 goes as the last argument of onMove.
        room = packet.payload().readByte();
        table = packet.payload().readByte();
        playerId = packet.payload().readInt();
        row = packet.payload().readByte();
        col = packet.payload().readByte();

        Display2.alert();
        if ((BattleScreen.getInstance().table == table) && (BattleScreen.getInstance().room == room)) {
          BattleScreen.getInstance().onMove(playerId, row, col, -1);
          text = BattleScreen.getInstance().getPlayerName(playerId);
          // String.valueOf turns a null name into "null" rather than throwing.
          BattleScreen.getInstance().setStatus(new StringBuffer(String.valueOf(text)).append(" đã chiến thắng").toString());
          ContextRef.current().clearRound();
        }
        return;

      case 23:
        room = packet.payload().readByte();
        table = packet.payload().readByte();
        playerId = packet.payload().readInt();

        if ((BattleScreen.getInstance().table == table) && (BattleScreen.getInstance().room == room)) {
          // The id names the player who lost on time: the local id gives the loss message, any
          // other id the win message.
          if (playerId == GameMidlet.localPlayer.id) {
            text = "Bạn thua do hết giờ mà ko đánh";
          } else {
            text = "Bạn thắng do đối phương hết giờ mà ko đánh.";
          }
          BattleScreen.getInstance().setStatus(text);
          ContextRef.current().clearRound();
        }
        return;

      case 24:
        room = packet.payload().readByte();
        table = packet.payload().readByte();

        Display2.alert();

        if ((BattleScreen.getInstance().table == table) && (BattleScreen.getInstance().room == room)) {
          // Both buttons share this.network: OK runs ConfirmAction and the other button runs
          // LeaveTableAction.
          Display2.messageBox.setup("Đối thủ xin hòa. bạn đồng ý không?", new MenuItem("OK", new ConfirmAction(this.network)), null, new MenuItem("Không", new LeaveTableAction(this.network)));

          Display2.currentDialog = Display2.messageBox;
        }
        return;

      case 25:
        room = packet.payload().readByte();
        table = packet.payload().readByte();

        if ((BattleScreen.getInstance().table == table) && (BattleScreen.getInstance().room == room)) {
          BattleScreen.getInstance().setStatus("Ván hòa.");
          ContextRef.current().clearRound();
        }
        return;

      case 26:
        room = packet.payload().readByte();
        table = packet.payload().readByte();

        if ((BattleScreen.getInstance().table == table) && (BattleScreen.getInstance().room == room)) {
          ContextRef.showNotice("Đối thủ không đồng ý");
        }
        return;

      case 27:
        room = packet.payload().readByte();
        table = packet.payload().readByte();
        playerId = packet.payload().readInt();

        // The id names the loser, so the local id shows the loss text and any other id the win
        // text; the item list below is read whether or not the table matches.
        if ((BattleScreen.getInstance().table == table) && (BattleScreen.getInstance().room == room)) {
          if (playerId == GameMidlet.localPlayer.id) {
            text = "Bạn thua";
          } else {
            text = "Bạn thắng";
          }
          BattleScreen.getInstance().setStatus(text);
          ContextRef.current().clearRound();
        }
        break;

      // No header fields, so the whole payload of this type is the item list.
      case 37:
        break;

      // Unknown types return without reading anything.
      default:
        return;
      }

      // Packets 27 and 37 carry a trailing item list
      Vector items = new Vector();
      // Each item is one byte and three ints; the loop stops only when no bytes are left, so the
      // list must end exactly on a record boundary.
      while (packet.payload().available() > 0)
      {
        ItemData item = new ItemData();
        item.kind = packet.payload().readByte();
        item.amount = packet.payload().readInt();
        item.score = packet.payload().readInt();
        item.playerId = packet.payload().readInt();
        items.addElement(item);
      }
      RoomNetwork.updateItems(items);
      return;
    }
    catch (Exception e)
    {
      // Decoding errors are printed only; whatever the case already applied stays applied.
      e.printStackTrace();
      return;
    }
  }
}
