/**
 * Plain data for one table-list entry; JoinWithPasswordAction reads its zoneId.
 */
public final class TableSeat {
    public byte zoneId, seatNo;
    public boolean ready;
    public int money;
    /** The table has a password, so joining it asks for one. */
    public boolean locked;
}
