/*
 * Stand-in for the game's real server: the rounds of one game at one table. The core (StandInServer)
 * handles the shared table requests (8 join, 9 chat, 11 kick, 14 leave, 15 password, 16 ready,
 * 19 bet, 20 start) and calls these hooks; every other table packet goes to handle.
 */
import java.io.DataInputStream;
import java.io.IOException;

public interface GameRules {

    /** The owner's start (client 20) was accepted: playing is already true. */
    void start(Table t);

    /**
     * A table packet the core does not handle itself, from a player seated at t; in is the whole
     * body from its first byte (usually b room, b table). Returns true if the packet was used.
     */
    boolean handle(Table t, Account from, int code, DataInputStream in) throws IOException;

    /** Called about every 100 ms for every table: time-outs. */
    void tick(Table t, long nowMillis);

    /**
     * A player left or was kicked (mid-round or not). The seat is already empty and the others
     * were told (14 or 11); t.leftSeat holds the seat the player had.
     */
    void left(Table t, Account who);

    /**
     * Tells the players still seated that who left (14: i leaverId, i newOwnerId); called by the
     * core just before left. A game whose clients read 14 otherwise overrides it.
     */
    default void tellLeft(Table t, Account who) {
        t.broadcast(14, new Bytes().i(who.id).i(t.ownerId).done());
    }

    /** A player joined: 8 and 12 are sent; send 62 to a mid-round joiner, etc. */
    void joined(Table t, Account who);

    /** True while the table takes no one more (a seat cap the rules keep); checked before a join. */
    default boolean full(Table t) {
        return false;
    }

    /** The 52 card codes (0 = 3♠ ... 51) in a random order. */
    static byte[] shuffledDeck() {
        byte[] deck = new byte[52];
        for (int i = 0; i < 52; i++) {
            deck[i] = (byte) i;
        }
        java.util.Random random = new java.util.Random();
        for (int i = 51; i > 0; i--) {
            int j = random.nextInt(i + 1);
            byte c = deck[i];
            deck[i] = deck[j];
            deck[j] = c;
        }
        return deck;
    }

    /** The rules of one table of a game: 0 Tiến lên, 1 Mậu binh, 2 Xì tố, 3 Caro, 4 none. */
    static GameRules forGame(int game) {
        switch (game) {
        case 0:
            return new TienLenRounds();
        case 1:
            return new MauBinhRounds();
        case 2:
            return new XiToRounds();
        case 3:
            return new CaroMatches();
        default:
            return new NoRounds();
        }
    }
}
