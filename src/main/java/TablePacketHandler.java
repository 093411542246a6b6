/*
 * Decodes server packets for the poker table view by switching on packet.command, reading each field
 * from packet.payload() in the order the sender wrote it. Most cases read a table byte and a seat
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
   * Passed to the LoadRoomListAction built when the local player is removed in case 11.
   */
  private TableNetwork table;

  public TablePacketHandler()
  {
    this.table = new TableNetwork();
  }

  public final void handleMessage(Packet packet)
  {
    try
    {
      switch (packet.command)
      {
      case 9:
        byte b1 = packet.payload().readByte();
        byte b = packet.payload().readByte();
        int i = packet.payload().readInt();
        String str = packet.payload().readUTF();

        // All fields are read before the check, so a packet for another table still leaves the
        // stream fully consumed.
        if ((PokerTable.getInstance().tableId == b1) && (PokerTable.getInstance().seatId == b))
        {
          MessageBoard.addChat(PokerTable.getInstance().players, i, str);
          PokerTable.getInstance().showMessage(i, str);
        }
        break;
      case 11:
        b1 = packet.payload().readByte();
        b = packet.payload().readByte();
        i = packet.payload().readInt();

        TableNetwork tableNetwork = this.table;

        if ((PokerTable.getInstance().tableId == b1) && (PokerTable.getInstance().seatId == b))
        {
          PokerTable.getInstance().removePlayer(i);

          // The seat is cleared for any id; only the local player's removal opens a message box
          // whose OK button runs LoadRoomListAction.
          if (i == GameMidlet.localPlayer.id)
          {
            Display2.messageBox.setup("Bạn bị kick bởi chủ bàn", null, new MenuItem("OK", new LoadRoomListAction(tableNetwork)), null);

            Display2.currentDialog = Display2.messageBox;
          }
        }
        break;
      case 8:
        // Header of table, seat, one int and the big blind, then player records until the payload
        // is empty; id -1 is an empty seat with no further fields.
        b1 = packet.payload().readByte();
        b = packet.payload().readByte();

        int m = packet.payload().readInt();
        int bigBlind = packet.payload().readInt();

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
            player.rank = packet.payload().readShort();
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

        TableNetwork.joinTable(b1, b, m, bigBlind, players);
        break;
	  case 12:
		// Seat byte, then a player record with no ready flag; the new player starts with ready
		// false and status -1.
		Player2 playerOrigin = new Player2();

        b = packet.payload().readByte();
        playerOrigin.id = packet.payload().readInt();

        playerOrigin.setName(packet.payload().readUTF());

        playerOrigin.balances[NetworkClient.goldIndex] = packet.payload().readInt();

        playerOrigin.rank = packet.payload().readShort();

        playerOrigin.setScore(packet.payload().readInt());

        playerOrigin.ready = false;
        playerOrigin.status = -1;

        GameMidlet.playTrack(3);

        GameMidlet.setVolume(Display2.settings.settings[0] * 10);
        GameMidlet.player.setLoopCount(1);
        GameMidlet.startPlayer();
        Display2.alert();
        playerOrigin.ready = false;

        PokerTable.getInstance().setSeatPlayer(b, playerOrigin);
        break;
	case 14:
		// Java evaluates arguments left to right, so the first int read becomes the first
		// argument, which matches the order on the wire.
		TableNetwork.playerLeft(packet.payload().readInt(), packet.payload().readInt());
		break;
	  case 16:
		int j = packet.payload().readInt();
        boolean ready = packet.payload().readBoolean();
        Display2.alert();
        // Only the local player's own ready change closes the dialog.
        if (j == GameMidlet.localPlayer.id) {
    		 Display2.closeDialog();
    	}
		PokerTable.getInstance().setReady(j, ready);
		break;
	case 19:
		b1 = packet.payload().readByte();
        b = packet.payload().readByte();
        int count = packet.payload().readInt();
        Display2.alert();
        if ((PokerTable.getInstance().seatId == b) && (PokerTable.getInstance().tableId == b1))
        {
            PokerTable.getInstance().setGold(count);
        }
		break;
	  case 20:
        b1 = packet.payload().readByte();
        b = packet.payload().readByte();
        // Table, seat, one byte, exactly six card bytes, the pot, five ints and a final int;
        // startRound receives the seat before the table, the reverse of the read order.
        byte tl = packet.payload().readByte();
        Vector cards = new Vector();
        for(int n=0; n<6; n++){
        	Card card = new Card(packet.payload().readByte());
        	cards.addElement(card);
        }

        int pot = packet.payload().readInt();
        int[] chuans = new int[5];
        for(int n=0; n<5; n++){
        	chuans[n] = packet.payload().readInt();
        }

        m = packet.payload().readInt();

		TableNetwork.startRound(b, b1, cards, pot, tl, chuans, m);
        break;
      case 21:
        b1 = packet.payload().readByte();
        b = packet.payload().readByte();
        j = packet.payload().readInt();
        int k = packet.payload().readInt();
        // The ints are read as j then k, but applyResult takes k first and j third.
        int[] changes = new int[5];
        for(int n=0; n<5; n++){
        	changes[n] = packet.payload().readInt();
        }
        int balance = packet.payload().readInt();

        // The dialog is hidden for every packet of this type; the result applies only to the
        // matching table and seat.
        Display2.closeDialog();
        if ((PokerTable.getInstance().seatId == b) && (PokerTable.getInstance().tableId == b1))
        {
            PokerTable.getInstance().applyResult(k, changes, j, balance);
        }
        break;
      case 59:
		b1 = packet.payload().readByte();
        b = packet.payload().readByte();
        // Five card bytes, the pot and five per-seat ints, applied only for the matching table and
        // seat.
        Vector newCards = new Vector();
        for(int n=0; n<5; n++){
        	Card card = new Card(packet.payload().readByte());
        	newCards.addElement(card);
        }

        pot = packet.payload().readInt();
        chuans = new int[5];
        for(int n=0; n<5; n++){
        	chuans[n] = packet.payload().readInt();
        }
		Display2.closeDialog();
        if ((PokerTable.getInstance().seatId == b) && (PokerTable.getInstance().tableId == b1))
        {
            PokerTable.getInstance().queueRound(newCards, pot, chuans);
        }
		break;
      case 49:
        b1 = packet.payload().readByte();
        b = packet.payload().readByte();
        // Two ints passed to markSeatDone for the matching table and seat.
        j = packet.payload().readInt();
        k = packet.payload().readInt();
        Display2.closeDialog();
        if ((PokerTable.getInstance().seatId == b) && (PokerTable.getInstance().tableId == b1))
        {
          PokerTable.getInstance().markSeatDone(j, k);
        }
        break;
      case 60:
        b1 = packet.payload().readByte();
        b = packet.payload().readByte();
		// Five cards, the pot, five ints, five bytes, then five balances.
		Vector newCards2 = new Vector();
        for(int n=0; n<5; n++){
        	Card card = new Card(packet.payload().readByte());
        	newCards2.addElement(card);
        }

        pot = packet.payload().readInt();
        chuans = new int[5];
        for(int n=0; n<5; n++){
        	chuans[n] = packet.payload().readInt();
        }

		int[] bTLs = new int[5];
        for(int n=0; n<5; n++){
        	// readByte is widened to int with its sign kept, so a byte of -1 is stored as -1.
        	bTLs[n] = packet.payload().readByte();
        }

		int[] balances = new int[5];
        for(int n=0; n<5; n++){
        	balances[n] = packet.payload().readInt();
        }

		Display2.closeDialog();
        if ((PokerTable.getInstance().seatId == b) && (PokerTable.getInstance().tableId == b1))
        {
            PokerTable.getInstance().finishRound(newCards2, pot, chuans, bTLs, balances);
        }
		break;
	  case 62:
        b1 = packet.payload().readByte();
        b = packet.payload().readByte();

		// Each seat sends at most cardCount bytes; the rows hold 4, so cardCount must not exceed
		// 4.
		byte cardCount = packet.payload().readByte();
        byte[][] oCards  = new byte[5][4];
		for(int n=0; n<5; n++){
			// The terminator ends only this seat's loop, so reading goes on with the next seat.
			// Example: cardCount 3 and bytes 12, 0xFE give slot 0 = 12 and leave the other slots
			// at 0.
			for(int slot=0; slot<cardCount; slot++){
				byte cbyte = packet.payload().readByte();
				// -2 ends the card list of this seat
				if(cbyte==(byte)0xFE) break;
				oCards[n][slot]=cbyte;
			}
		}

		int[] stakes = new int[5];
        for(int n=0; n<5; n++){
        	stakes[n] = packet.payload().readInt();
        }
        int[] balances2 = new int[5];
        for(int n=0; n<5; n++){
        	balances2[n] = packet.payload().readInt();
        }

		if ((PokerTable.getInstance().seatId == b) && (PokerTable.getInstance().tableId == b1))
        {
            // The table and seat are checked only after every field has been read, so the stream
            // is fully consumed either way.
            PokerTable.getInstance().loadState(oCards, cardCount, stakes, balances2);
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
