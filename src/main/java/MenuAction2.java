/**
 * The table's "Menu" soft key shown before the first frame: opens the same table menu as OptionsAction.
 */
final class MenuAction2 implements ActionHandler {
    private PokerTable table;

    MenuAction2(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        PokerTable.showMainMenu(table);
    }
}
