/**
 * Plain data holder for a player's name, owner, note, kind and level.
 */
public final class PlayerInfo {

    public PlayerInfo() {
    }

    public String name;
    public String owner;
    public String note;
    public byte kind;
    public short level;
}
