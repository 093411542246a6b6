/**
 * One item of the Xì tố settings menu (SettingsAction2): opens the stake menu, the seat-count menu
 * or the password dialog of the table.
 */
final class TableSettingAction implements ActionHandler {
    static final int STAKE = 0;
    static final int SEATS = 1;
    static final int PASSWORD = 2;

    private PokerTable table;
    private int item;

    TableSettingAction(PokerTable table, int item) {
        this.table = table;
        this.item = item;
    }

    public final void execute() {
        if (item == STAKE) {
            table.showStakeMenu();
        } else if (item == SEATS) {
            table.showSeatCountMenu();
        } else {
            PokerTable.showPasswordPrompt(table);
        }
    }
}
