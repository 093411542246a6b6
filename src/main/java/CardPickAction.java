/**
 * One stake of the owner's stake menu: sets the table stake to the value the menu shows for the
 * room's tier (RoomListScreen.blinds[tier][index]).
 */
final class CardPickAction implements ActionHandler {
    private PokerTable table;
    private byte tier;
    private int index;

    CardPickAction(PokerTable table, byte tier, int index) {
        this.table = table;
        this.tier = tier;
        this.index = index;
    }

    public final void execute() {
        table.placeBet(RoomListScreen.blinds[tier][index]);
    }
}
