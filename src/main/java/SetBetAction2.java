/**
 * Menu action that opens the bet setting on the menu's table screen.
 */
final class SetBetAction2 implements ActionHandler {

    private RoomSettingsMenuAction menu;

    SetBetAction2(RoomSettingsMenuAction menu) {
        this.menu = menu;
    }

    public void execute() {
        menu.table.showSetBet();
    }
}
