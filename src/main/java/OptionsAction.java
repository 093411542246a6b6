/**
 * The table's "Menu" soft key: opens the table menu (chat, settings, kick, leave).
 */
final class OptionsAction implements ActionHandler {
    private PokerTable table;

    OptionsAction(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        PokerTable.showMainMenu(table);
    }
}
