/*
 * Decodes server packets for the poker table view by switching on packet.command, reading each field
 * from packet.payload() in the order the sender wrote it. Most cases read a room byte and a table
 * byte and apply the data to PokerTable.getInstance() only when both match, so packets for other
 * tables are consumed and ignored. Cards arrive as single bytes wrapped in Card, and per-seat data
 * always comes as arrays of five. Every case ends with break, unknown types read nothing, and any
 * exception is printed and drops the rest of the packet.
 */
import java.util.Vector;

public final class TablePacketHandler
  implements Handler
{
  public static TablePacketHandler instance = new TablePacketHandler();
  /**
   * Passed to the LoadRoomListAction built when the local player is removed in case KICK.
   */
  private TableNetwork network;

  public TablePacketHandler()
  {
    this.network = new TableNetwork();
  }

  public final void handleMessage(Packet packet)
  {
    try
    {
      switch (packet.command)
      {
      case NetworkClient.CHAT:
        byte roomId = packet.payload().readByte();
        byte tableId = packet.payload().readByte();
        int playerId = packet.payload().readInt();
        String text = packet.payload().readUTF();

        // All fields are read before the check, so a packet for another table still leaves the
        // stream fully consumed.
        if ((PokerTable.getInstance().roomId == roomId) && (PokerTable.getInstance().tableId == tableId))
        {
          MessageBoard.addChat(PokerTable.getInstance().players, playerId, text);
          PokerTable.getInstance().showMessage(playerId, text);
        }
        break;
      case NetworkClient.KICK:
        roomId = packet.payload().readByte();
        tableId = packet.payload().readByte();
        playerId = packet.payload().readInt();

        if ((PokerTable.getInstance().roomId == roomId) && (PokerTable.getInstance().tableId == tableId))
        {
          PokerTable.getInstance().removePlayer(playerId);

          // The seat is cleared for any id; only the local player's removal opens a message box
          // whose OK button runs LoadRoomListAction.
          if (playerId == GameMidlet.localPlayer.id)
          {
            Display2.messageBox.setup("Bạn bị kick bởi chủ bàn", null, new MenuItem("OK", new LoadRoomListAction(this.network)), null);

            Display2.currentDialog = Display2.messageBox;
          }
        }
        break;
      case NetworkClient.JOIN:
        // Header of room, table, one int and the stake, then player records until the payload
        // is empty; id -1 is an empty seat with no further fields.
        roomId = packet.payload().readByte();
        tableId = packet.payload().readByte();

        int ownerId = packet.payload().readInt();
        int stake = packet.payload().readInt();

        Vector players = new Vector();

        while (packet.payload().available() > 0)
        {
          Player2 player = new Player2();
          player.id = packet.payload().readInt();

          if (player.id == -1)
          {
            player.setName("");
          }
          else
          {
            player.setName(packet.payload().readUTF());
            player.balances[NetworkClient.goldIndex] = packet.payload().readInt();
            player.avatarId = packet.payload().readShort();
            player.setScore(packet.payload().readInt());
            player.ready = packet.payload().readBoolean();

            if (player.id == GameMidlet.localPlayer.id)
            {
              GameMidlet.localPlayer.setScore(player.getScore());
              GameMidlet.localPlayer.balances[NetworkClient.goldIndex] = player.balances[NetworkClient.goldIndex];
            }
          }
          players.addElement(player);
        }

        TableNetwork.joinTable(roomId, tableId, ownerId, stake, players);
        break;
	  case 12:
		// Seat byte, then a player record with no ready flag; the new player starts with ready
		// false and status -1.
		Player2 player = new Player2();

        byte seat = packet.payload().readByte();
        player.id = packet.payload().readInt();

        player.setName(packet.payload().readUTF());

        player.balances[NetworkClient.goldIndex] = packet.payload().readInt();

        player.avatarId = packet.payload().readShort();

        player.setScore(packet.payload().readInt());

        player.ready = false;
        player.status = -1;

        GameMidlet.playTrack(3);

        GameMidlet.setVolume(Display2.settings.settings[0] * 10);
        GameMidlet.player.setLoopCount(1);
        GameMidlet.startPlayer();
        Display2.alert();
        player.ready = false;

        PokerTable.getInstance().setSeatPlayer(seat, player);
        break;
	case NetworkClient.LEAVE:
		// Java evaluates arguments left to right, so the first int read becomes the first
		// argument, which matches the order on the wire.
		TableNetwork.playerLeft(packet.payload().readInt(), packet.payload().readInt());
		break;
	  case NetworkClient.READY:
		playerId = packet.payload().readInt();
        boolean ready = packet.payload().readBoolean();
        Display2.alert();
        // Only the local player's own ready change closes the dialog.
        if (playerId == GameMidlet.localPlayer.id) {
    		 Display2.closeDialog();
    	}
		PokerTable.getInstance().setReady(playerId, ready);
		break;
	case NetworkClient.BET:
		roomId = packet.payload().readByte();
        tableId = packet.payload().readByte();
        stake = packet.payload().readInt();
        Display2.alert();
        if ((PokerTable.getInstance().tableId == tableId) && (PokerTable.getInstance().roomId == roomId))
        {
            PokerTable.getInstance().setStake(stake);
        }
		break;
	  case NetworkClient.START:
        roomId = packet.payload().readByte();
        tableId = packet.payload().readByte();
        // Room, table, one byte, exactly six card bytes, firstId, five ints and a final int;
        // startRound receives the table before the room, the reverse of the read order.
        byte timeLimit = packet.payload().readByte();
        Vector cards = new Vector();
        for(int n=0; n<6; n++){
        	Card card = new Card(packet.payload().readByte());
        	cards.addElement(card);
        }

        int firstId = packet.payload().readInt();
        int[] chips = new int[5];
        for(int n=0; n<5; n++){
        	chips[n] = packet.payload().readInt();
        }

        int balance = packet.payload().readInt();

		TableNetwork.startRound(tableId, roomId, cards, firstId, timeLimit, chips, balance);
        break;
      case Network.BET:
        roomId = packet.payload().readByte();
        tableId = packet.payload().readByte();
        playerId = packet.payload().readInt();
        int bet = packet.payload().readInt();
        // The ints are read as playerId then bet, but applyBet takes bet first and playerId third.
        chips = new int[5];
        for(int n=0; n<5; n++){
        	chips[n] = packet.payload().readInt();
        }
        int nextId = packet.payload().readInt();

        // The dialog is hidden for every packet of this type; the result applies only to the
        // matching room and table.
        Display2.closeDialog();
        if ((PokerTable.getInstance().tableId == tableId) && (PokerTable.getInstance().roomId == roomId))
        {
            PokerTable.getInstance().applyBet(bet, chips, playerId, nextId);
        }
        break;
      case 59:
		roomId = packet.payload().readByte();
        tableId = packet.payload().readByte();
        // Five card bytes, nextId and five per-seat ints, applied only for the matching table and
        // seat.
        Vector newCards = new Vector();
        for(int n=0; n<5; n++){
        	Card card = new Card(packet.payload().readByte());
        	newCards.addElement(card);
        }

        nextId = packet.payload().readInt();
        chips = new int[5];
        for(int n=0; n<5; n++){
        	chips[n] = packet.payload().readInt();
        }
		Display2.closeDialog();
        if ((PokerTable.getInstance().tableId == tableId) && (PokerTable.getInstance().roomId == roomId))
        {
            PokerTable.getInstance().queueRound(newCards, nextId, chips);
        }
		break;
      case Network.FOLD:
        roomId = packet.payload().readByte();
        tableId = packet.payload().readByte();
        // Two ints passed to markSeatDone for the matching room and table.
        playerId = packet.payload().readInt();
        nextId = packet.payload().readInt();
        Display2.closeDialog();
        if ((PokerTable.getInstance().tableId == tableId) && (PokerTable.getInstance().roomId == roomId))
        {
          PokerTable.getInstance().markSeatDone(playerId, nextId);
        }
        break;
      case 60:
        roomId = packet.payload().readByte();
        tableId = packet.payload().readByte();
		// Five cards, winnerId, five ints, five bytes, then five balances.
		Vector newCards2 = new Vector();
        for(int n=0; n<5; n++){
        	Card card = new Card(packet.payload().readByte());
        	newCards2.addElement(card);
        }

        int winnerId = packet.payload().readInt();
        chips = new int[5];
        for(int n=0; n<5; n++){
        	chips[n] = packet.payload().readInt();
        }

		int[] scores = new int[5];
        for(int n=0; n<5; n++){
        	// readByte is widened to int with its sign kept, so a byte of -1 is stored as -1.
        	scores[n] = packet.payload().readByte();
        }

		int[] balances = new int[5];
        for(int n=0; n<5; n++){
        	balances[n] = packet.payload().readInt();
        }

		Display2.closeDialog();
        if ((PokerTable.getInstance().tableId == tableId) && (PokerTable.getInstance().roomId == roomId))
        {
            PokerTable.getInstance().finishRound(newCards2, winnerId, chips, scores, balances);
        }
		break;
	  case 62:
        roomId = packet.payload().readByte();
        tableId = packet.payload().readByte();

		// Each seat sends at most cardCount bytes; the rows hold 4, so cardCount must not exceed
		// 4.
		byte cardCount = packet.payload().readByte();
        byte[][] seatCards  = new byte[5][4];
		for(int n=0; n<5; n++){
			// The terminator ends only this seat's loop, so reading goes on with the next seat.
			// Example: cardCount 3 and bytes 12, 0xFE give slot 0 = 12 and leave the other slots
			// at 0.
			for(int slot=0; slot<cardCount; slot++){
				byte cbyte = packet.payload().readByte();
				// -2 ends the card list of this seat
				if(cbyte==(byte)0xFE) break;
				seatCards[n][slot]=cbyte;
			}
		}

		chips = new int[5];
        for(int n=0; n<5; n++){
        	chips[n] = packet.payload().readInt();
        }
        int[] bets = new int[5];
        for(int n=0; n<5; n++){
        	bets[n] = packet.payload().readInt();
        }

		if ((PokerTable.getInstance().tableId == tableId) && (PokerTable.getInstance().roomId == roomId))
        {
            // The room and table are checked only after every field has been read, so the stream
            // is fully consumed either way.
            PokerTable.getInstance().loadState(seatCards, cardCount, chips, bets);
        }
        break;
      }

    }
    catch (Exception e)
    {
      // Errors are printed only; changes made before the failing read stay in place.
      e.printStackTrace();
    }
  }
}
