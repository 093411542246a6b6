/**
 * Plain public data holder for numeric fields, a kind byte and a label.
 */
public final class ItemData {

    public ItemData() {

    }

    public short avatarId;
    public int percent;
    public int score;
    public int playerId;
    public int amount;
    public byte kind;
    public String label;
}
