/*
 * Builds outgoing packets, writes their fields in order and sends them through the shared
 * Connection instance, created lazily as one shared sender.
 */
import java.util.Vector;

public final class ActionSender {
    private Connection connection = Connection.getInstance();
    private Packet pendingPacket;
    private static ActionSender instance;

    public static ActionSender getInstance() {
        if (instance == null) {
            instance = new ActionSender();
        }
        return instance;
    }

    /**
     * Command 56 with three bytes; a write failure is ignored and the packet is still sent.
     */
    public final void sendSeatCount(byte room, byte table, int seats) {
        Packet r = new Packet(56);
        try {
            r.getWriter().writeByte(room);
            r.getWriter().writeByte(table);
            r.getWriter().writeByte(seats);
        } catch (Exception ignored) {
        }
        connection.send(r);
    }

    /**
     * Command 21 with room, table and the value of the first 13 cards; fewer than 13 elements
     * throw before the send, and the failure is only printed.
     */
    public final void sendArrangedHand(Vector hand,
                               byte room, byte table) {
        System.out.println("do fire");
        pendingPacket = new Packet(21);
        try {
            pendingPacket.getWriter().writeByte(room);
            pendingPacket.getWriter().writeByte(table);
            for (int i = 0; i < 13; ++i)
                pendingPacket.getWriter().writeByte(
                        ((Card) hand.elementAt(i)).value);
            connection.send(pendingPacket);
            pendingPacket.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
