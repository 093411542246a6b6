/*
 * The owner's "Cài đặt" menu item, offered between hands: opens the settings menu with the stake,
 * the seat count and the password, each run by a TableSettingAction.
 */
import java.util.Vector;

final class SettingsAction2 implements ActionHandler {
    private PokerTable table;

    SettingsAction2(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        Vector items = new Vector();
        items.addElement(new MenuItem("Đặt tiền cược", new TableSettingAction(table, TableSettingAction.STAKE)));
        items.addElement(new MenuItem("Đặt số người", new TableSettingAction(table, TableSettingAction.SEATS)));
        items.addElement(new MenuItem("Đặt mật khẩu", new TableSettingAction(table, TableSettingAction.PASSWORD)));
        Display2.menu.show(items, 0);
    }
}
