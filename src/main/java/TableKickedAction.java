/**
 * OK of the notice that the owner kicked the local player from the Tiến lên table: the table is
 * cleared and the room's table list is asked for again.
 */
final class TableKickedAction implements ActionHandler {

    private GameTable table;

    TableKickedAction(GameTable table) {
        this.table = table;
    }

    public final void execute() {
        this.table.reset();
        RoomListData.kick(RoomListData.getInstance());
    }
}
