/**
 * Builds and sends table actions over the shared Connection. Each method opens a Packet with its
 * own type code, writes the room and table bytes, then the action's payload, and sends it. Write
 * errors are swallowed, so a packet still goes out with whatever was written before the failure.
 * The packet field is shared between methods and replaced on each send.
 */
public final class PacketSender {
    Connection connection = Connection.getInstance();
    
    private Packet packet;

    private static PacketSender instance;
    
    /**
     * Created on first use, and later calls return the same sender.
     */
    public static PacketSender getInstance() {
        if (instance == null) {
            instance = new PacketSender();
        }
        return instance;
    }

    public final void sendSeatCount(byte room, byte table, int seats) {
        Packet p = new Packet(56);
        try {
            p.getWriter().writeByte(room);
            p.getWriter().writeByte(table);
            p.getWriter().writeByte(seats);
        } catch (Exception e) {
        }
        connection.send(p);
        p.release();
    }

    public final void sendThreeBytes(byte room, byte table, byte value) {
        packet = new Packet(21);
        try {
            packet.getWriter().writeByte(room);
            packet.getWriter().writeByte(table);
            packet.getWriter().writeByte(value);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    /**
     * Tiến lên: the local player passes the turn (code 63, room and table).
     */
    public final void sendPass(byte room, byte table) {
        packet = new Packet(63);
        try {
            packet.getWriter().writeByte(room);
            packet.getWriter().writeByte(table);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    public final void sendBytesArrayAndByte(byte room, byte table, int[] data, byte extra) {
        packet = new Packet(64);
        try {
            packet.getWriter().writeByte(room);
            packet.getWriter().writeByte(table);
            for (int i = 0; i < data.length; i++) {
                packet.getWriter().writeByte(data[i]);
            }
            packet.getWriter().writeByte(extra);
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

	/**
	 * Writes the ids of the first ten cards whose column is nonzero. A -1 goes between runs of
	 * different columns and after a run that is followed by a column-0 card. Columns 1,1,2,0 with
	 * ids a,b,c give a, b, -1, c, -1. The array needs at least ten cards.
	 */
	public final void sendTeamLayout(int room, int table, Card[] cards) {
		packet = new Packet(65);
		try {
			packet.getWriter().writeByte(room);
			packet.getWriter().writeByte(table);
			// -1 separates runs of cards that belong to different columns
			byte prevCol = -1;
			for (int i = 0; i < 10; i++) {
				if (cards[i].column != 0) {
					if (cards[i].column != prevCol && prevCol != -1) {
						packet.getWriter().writeByte(-1);
					}
					prevCol = cards[i].column;
					packet.getWriter().writeByte(cards[i].id);
				} else if (prevCol != -1) {
					packet.getWriter().writeByte(-1);
					prevCol = -1;
				}
			}
		} catch (Exception e) {
		}
		connection.send(packet);
		packet.release();
	}

    /**
     * Tiến lên: plays the selected cards (code 67, room, table, then one byte per card code).
     */
    public final void sendPlay(byte room, byte table, byte[] data) {
        packet = new Packet(67);
        try {
            packet.getWriter().writeByte(room);
            packet.getWriter().writeByte(table);
            for (int i = 0; i < data.length; i++) {
                // Entries equal to -1 are skipped, so {3,-1,5} sends 3 and 5.
                if (data[i] != -1) {
                    packet.getWriter().writeByte(data[i]);
                }
            }
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }

    public final void sendPlacement(byte room, byte table, int[] data, int amount) {
        packet = new Packet(68);
        try {
            packet.getWriter().writeByte(room);
            packet.getWriter().writeByte(table);
            packet.getWriter().writeByte(amount);
            // At most five entries follow the amount, stopping at the first -1: data {4,7,-1} with
            // amount 3 sends 3, 4, 7.
            for (int i = 0; i < 5; i++) {
                if (data[i] == -1) break;
                packet.getWriter().writeByte(data[i]);
            }
        } catch (Exception e) {
        }
        connection.send(packet);
        packet.release();
    }
}
