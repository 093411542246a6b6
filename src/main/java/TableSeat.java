/**
 * Plain data for one table-list entry; JoinWithPasswordAction reads its tableId.
 */
public final class TableSeat {
    public byte tableId, playerCount;
    public boolean playing;
    public int bet;
    /** The table has a password, so joining it asks for one. */
    public boolean locked;
}
