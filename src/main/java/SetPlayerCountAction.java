/**
 * Menu action that opens the seat-count setting on the menu's table screen.
 */
final class SetPlayerCountAction implements ActionHandler {

    private RoomSettingsMenuAction menu;

    SetPlayerCountAction(RoomSettingsMenuAction menu) {
        this.menu = menu;
    }

    public void execute() {
        menu.table.showSeatCount();
    }
}
