/**
 * Sends the Xì tố table's moves over the shared Connection, numbered as the server events they
 * cause: the local player's bet for this betting round (21: room, table, int amount, 0 for a
 * check), answered by 21 to every player, and a fold (49: room, table), answered by 49. A write
 * error is swallowed, and the packet is still sent.
 */
public final class Network {
    static final int BET = 21;
    static final int FOLD = 49;

    private Connection connection = Connection.getInstance();

    private static Network instance;

    public static Network getInstance() {
        if (instance == null) {
            instance = new Network();
        }
        return instance;
    }

    /**
     * Commits the amount the local player has put in during this betting round (call, raise or
     * check).
     */
    public final void sendBet(byte room, byte table, int amount) {
        Packet p = new Packet(BET);
        try {
            p.getWriter().writeByte(room);
            p.getWriter().writeByte(table);
            p.getWriter().writeInt(amount);
        } catch (Exception e) {
        }
        connection.send(p);
        p.release();
    }

    /**
     * Folds the local hand: "Úp bỏ", or a turn that timed out.
     */
    public final void fold(byte room, byte table) {
        Packet p = new Packet(FOLD);
        try {
            p.getWriter().writeByte(room);
            p.getWriter().writeByte(table);
        } catch (Exception e) {
        }
        connection.send(p);
        p.release();
    }
}
