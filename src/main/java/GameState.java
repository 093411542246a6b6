/**
 * Global static holders of the Xì tố hand: the next player, the winner, each seat's stack at the start
 * of the hand and now, and the pot.
 */
public final class GameState {

    public GameState() {
    }

    public static int nextPlayerId;
    public static int winnerId;
    public static int[] startStacks = new int[5];
    public static int[] stacks = new int[5];
    public static int pot;
}
