/**
 * Sends four caro table messages over the shared Connection. Each method builds a Packet with its type
 * code, writes the room and table, then its payload, sends it and releases it. A write error is
 * swallowed, and the partly written packet is still sent.
 */
public final class MessageSender {
    private Connection connection = Connection.getInstance();
    
    private static MessageSender instance;
    
    public static MessageSender getInstance() {
        if (instance == null) {
            instance = new MessageSender();
        }
        return instance;
    }

    // 21: 4 bytes
    public final void sendMove(byte room, byte table, byte row, byte col) {
        Packet p = new Packet(21);
        try {
            p.getWriter().writeByte(room);
            p.getWriter().writeByte(table);
            p.getWriter().writeByte(row);
            p.getWriter().writeByte(col);
        } catch (Exception e) {
        }
        connection.send(p);
        p.release();
    }

    // 22: 2 bytes + 6 ints
    public final void sendWinningMove(byte room, byte table, int x1, int y1, int x2, int y2, int x3, int y3) {
        Packet p = new Packet(22);
        try {
            p.getWriter().writeByte(room);
            p.getWriter().writeByte(table);
            // The third point is written first, then the first and the second, so the wire order
            // differs from the parameter order; each coordinate is written with writeByte.
            p.getWriter().writeByte(x3);
            p.getWriter().writeByte(y3);
            p.getWriter().writeByte(x1);
            p.getWriter().writeByte(y1);
            p.getWriter().writeByte(x2);
            p.getWriter().writeByte(y2);
        } catch (Exception e) {
        }
        connection.send(p);
        p.release();
    }

    // 24: 2 bytes + boolean
    public final void sendDraw(byte room, byte table, boolean flag) {
        Packet p = new Packet(24);
        try {
            p.getWriter().writeByte(room);
            p.getWriter().writeByte(table);
            p.getWriter().writeBoolean(flag);
        } catch (Exception e) {
        }
        connection.send(p);
        p.release();
    }

    // 25: 2 bytes. Sent when the match's hour has run out; the server ends the match.
    public final void endGame(byte room, byte table) {
        Packet p = new Packet(25);
        try {
            p.getWriter().writeByte(room);
            p.getWriter().writeByte(table);
        } catch (Exception e) {
        }
        connection.send(p);
        p.release();
    }
}
