/**
 * Plain public data holder for numeric fields, a kind byte and a label.
 */
public final class ItemData {

    public ItemData() {

    }

    public short code;
    public int weight;
    public int total;
    public int index;
    public int amount;
    public byte kind;
    public String label;
}
