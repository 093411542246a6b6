/*
 * Builds and opens the table settings menu with bet, seat-count and password items. Each item's
 * action holds this object and reaches the table screen through table.
 */
import java.util.Vector;

final class RoomSettingsMenuAction implements ActionHandler {

    RoomSettingsMenuAction(TableScreen table) {
        this.table = table;
    }

    public void execute() {

        Vector menu = new Vector();
        // All three items are built, but the seat-count item is added only in game mode 1, and the
        // menu opens on its first item.
        MenuItem betItem = new MenuItem("Đặt tiền cược", new SetBetAction2(this));

        MenuItem seatCountItem = new MenuItem("Đặt số người", new SetPlayerCountAction(this));

        MenuItem passwordItem = new MenuItem("Đặt mật khẩu", new SetPasswordAction2(this));
        menu.addElement(betItem);
        
        // the seat count can only be set in game mode 1
        if( DeckManager.getInstance().gameMode == 1 )
        	menu.addElement(seatCountItem);
        
        menu.addElement(passwordItem);
        
        Display2.menu.show(menu, 0);
    }
    final TableScreen table;
}
