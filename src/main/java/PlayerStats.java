/**
 * A player's level, worked out from the score by Player2.setScore: the level, the points that fill
 * it (level * 100) and how far the player is into it, in percent.
 */
public final class PlayerStats {

    public int level;
    public int levelCap;
    public int levelProgress;
}
