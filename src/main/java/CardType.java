/**
 * One row of the room list: a room with its id, its crowd status (0 to 2, the icon in the "Trống"
 * column), its free seats as the room-list reply gives them (not drawn), and its tier (0 to 2,
 * which indexes tierNames, entryFees and blinds). A header row has id -1 and only a tier.
 */
public final class CardType {

    public byte id;
    public byte status;
    public byte free;
    public byte tier;

    public CardType(byte id, byte status, byte free, byte tier) {
        this.id = id;
        this.status = status;
        this.free = free;
        this.tier = tier;
    }
}
