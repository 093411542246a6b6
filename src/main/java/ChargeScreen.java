/*
 * The SMS top-up packages (NẠP TIỀN, then SMS). Each row is an ItemInfo: the label shown, the SMS
 * text prefix that the player's name is appended to, and the number the SMS goes to. Up and down
 * move the selection; "Chọn" asks for confirmation, whose "Có" sends the charge
 * (PaymentConfirmCallback) and whose "Không" comes back to the list (closeConfirmation); "Đóng" goes
 * back to the main menu. The packages come from the JAD property Game-Sms-Packages, entries
 * "label,prefix,number" separated by ';'; without it a stand-in package list is used.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChargeScreen extends BaseScreen implements ActionHandler {

    private Vector packages = new Vector();
    private int selected;

    public ChargeScreen() {
        Vector entries = Display2.propertyEntries("Game-Sms-Packages", "Nạp 15.000đ,NAP ,0000;Nạp 30.000đ,NAP ,0000");
        for (int i = 0; i < entries.size(); i++) {
            String[] fields = (String[]) entries.elementAt(i);
            ItemInfo item = new ItemInfo();
            item.name = fields[0];
            item.messagePrefix = fields[1];
            item.destination = fields[2].trim();
            packages.addElement(item);
        }
        leftCommand = new MenuItem("Chọn", this);
        centerCommand = new MenuItem("", this);
        rightCommand = new MenuItem("Đóng", new ScreenBackCallback(this));
    }

    public final void handleInput() {
        selected = moveSelection(selected, packages.size());
        super.handleInput();
    }

    /**
     * "Chọn": asks to confirm the highlighted package.
     */
    public final void execute() {
        if (packages.size() == 0) {
            return;
        }
        ItemInfo item = (ItemInfo) packages.elementAt(selected);
        Display2.messageBox.useBackground = true;
        Display2.messageBox.setup("Nạp tiền: " + item.name + ". Một tin nhắn sẽ được gửi đến số " + item.destination
                + ". Bạn đồng ý?", new MenuItem("Có", new PaymentConfirmCallback(this, item)), null,
                new MenuItem("Không", new ReturnToMenuCallback(this)));
        Display2.currentDialog = Display2.messageBox;
    }

    /**
     * "Không" in the confirmation: closes it, back to the package list.
     */
    public final void closeConfirmation() {
        Display2.closeDialog();
    }

    public final void paint(Graphics g) {
        BaseScreen.drawBackground(g);
        g.setColor(0x15469F);
        g.fillRect(0, 0, Display2.screenWidth, 25);
        TextRenderer.title.drawString(g, "NẠP TIỀN QUA SMS", 10, 3, 0);
        int y = 35;
        for (int i = 0; i < packages.size(); i++) {
            if (i == selected) {
                g.setColor(4682453);
                g.fillRect(8, y - 2, Display2.screenWidth - 16, lineHeight);
            }
            TextRenderer.label.drawString(g, ((ItemInfo) packages.elementAt(i)).name, 15, y, 0);
            y += lineHeight;
        }
        super.paint(g);
    }
}
