/*
 * Stand-in for the game's real server: one player account kept in memory, with its profile,
 * friends and per-game achievements. session is null while the player is offline; table is the
 * table the player sits at (null when not seated).
 */
import java.util.Vector;

public final class Account {

    public int id;
    public String name;
    public String password;
    public int gold;
    public int score;
    public short avatar;
    public boolean ready;
    public Session session;
    /** The table the player sits at, or null. */
    public Table table;

    /** Profile (BẢN THÂN): gender 0 unknown, 1 Nam, 2 Nữ. */
    public String fullName = "";
    public int gender;
    public int birthYear;
    public String address = "";
    public String idNumber = "";

    /** Friend accounts, in the order they were added. */
    public final Vector friends = new Vector();

    /** Rounds played and won per game id (0..4); the rules count them through record. */
    public final int[] played = new int[5];
    public final int[] won = new int[5];

    public Account(int id, String name, String password, int gold, int score, int avatar) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.gold = gold;
        this.score = score;
        this.avatar = (short) avatar;
    }

    /** Counts one finished round of game for this player, won or not. */
    public void record(int game, boolean win) {
        if (game >= 0 && game < played.length) {
            played[game]++;
            if (win) {
                won[game]++;
            }
        }
    }

    public boolean online() {
        return session != null;
    }
}
