/*
 * One action class serves both the owner's settings menu and its three entries. The public
 * constructor makes the menu action (choice MENU), whose execute builds three MenuItems, each
 * holding a new SettingsAction with its own choice. Executing one of those opens the stake menu,
 * the seat-count menu or the password dialog on the same GameTable.
 */
import java.util.Vector;

/**
 * "Cài đặt" of the Tiến lên table owner: the settings menu (stake, seat count, password), and each
 * of its items, told apart by choice.
 */
final class SettingsAction implements ActionHandler {

    /**
     * MENU is reached through the default branch, so any choice outside 0 to 2 also opens the
     * menu.
     */
    private static final int MENU = -1;
    private static final int STAKE = 0;
    private static final int SEATS = 1;
    private static final int PASSWORD = 2;

    private GameTable table;
    private final int choice;

    SettingsAction(GameTable table) {
        this(table, MENU);
    }

    private SettingsAction(GameTable table, int choice) {
        this.table = table;
        this.choice = choice;
    }

    public final void execute() {
        switch (choice) {
            case STAKE:
                this.table.showBetMenu();
                break;
            case SEATS:
                this.table.showPlayerCountMenu();
                break;
            case PASSWORD:
                GameTable.showPasswordDialog(this.table);
                break;
            default:
                Vector items = new Vector();
                items.addElement(new MenuItem("Đặt tiền cược", new SettingsAction(this.table, STAKE)));
                items.addElement(new MenuItem("Đặt số người", new SettingsAction(this.table, SEATS)));
                items.addElement(new MenuItem("Đặt mật khẩu", new SettingsAction(this.table, PASSWORD)));
                Display2.menu.show(items, 0);
                break;
        }
    }
}
