/**
 * Global static holders for bet limits, two five-entry arrays and a selection index.
 */
public final class GameState {

    public GameState() {
    }

    public static int minBet;
    public static int maxBet;
    public static int[] ranks = new int[5];
    public static int[] values = new int[5];
    public static int selected;
}
