/*
 * Stand-in for the game's real server: the rules of a game without a table on the client (game 4,
 * CỜ TƯỚNG). Nothing happens in its rounds.
 */
import java.io.DataInputStream;

public final class NoRounds implements GameRules {

    public void start(Table t) {
    }

    public boolean handle(Table t, Account from, int code, DataInputStream in) {
        return false;
    }

    public void tick(Table t, long nowMillis) {
    }

    public void left(Table t, Account who) {
    }

    public void joined(Table t, Account who) {
    }
}
