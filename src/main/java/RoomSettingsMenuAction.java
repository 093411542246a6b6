/*
 * Builds and opens the table settings menu with bet, seat-count and password items. Each item's
 * action holds this object and reaches the table screen through room.
 */
import java.util.Vector;

final class RoomSettingsMenuAction implements ActionHandler {

    RoomSettingsMenuAction(TableScreen roomScreen) {
        room = roomScreen;
    }

    public void execute() {

        Vector menu = new Vector();
        // All three items are built, but the seat-count item is added only in game mode 1, and the
        // menu opens on its first item.
        MenuItem item1 = new MenuItem("Đặt tiền cược", new SetBetAction2(this));

        MenuItem item2 = new MenuItem("Đặt số người", new SetPlayerCountAction(this));

        MenuItem item3 = new MenuItem("Đặt mật khẩu", new SetPasswordAction2(this));
        menu.addElement(item1);
        
        // the seat count can only be set in game mode 1
        if( DeckManager.getInstance().gameMode == 1 )
        	menu.addElement(item2);
        
        menu.addElement(item3);
        
        Display2.menu.show(menu, 0);
    }
    final TableScreen room;
}
