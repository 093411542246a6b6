/**
 * Menu action that opens the password setting on the menu's table screen.
 */
final class SetPasswordAction2 implements ActionHandler {

    private RoomSettingsMenuAction menu;

    SetPasswordAction2(RoomSettingsMenuAction menu) {
        this.menu = menu;
    }

    public void execute() {
        menu.table.showSetPassword();
    }
}
