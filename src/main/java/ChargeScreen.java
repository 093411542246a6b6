/*
 * The SMS top-up packages (NẠP TIỀN, then SMS). Each row is an ItemInfo: the label shown, the SMS
 * text prefix that the player's name is appended to, and the number the SMS goes to. Up and down
 * move the selection; "Chọn" asks for confirmation, whose "Có" sends the charge
 * (PaymentConfirmCallback) and whose "Không" comes back to the list (returnToMenu); "Đóng" goes
 * back to the main menu. The packages come from the JAD property Game-Sms-Packages, entries
 * "label,prefix,number" separated by ';'; without it a stand-in package list is used.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChargeScreen extends BaseScreen implements ActionHandler {

    private Vector packages = new Vector();
    private int selected;

    public ChargeScreen() {
        String list = GameMidlet.instance == null ? null : GameMidlet.instance.getAppProperty("Game-Sms-Packages");
        if (list == null) {
            list = "Nạp 15.000đ,NAP ,0000;Nạp 30.000đ,NAP ,0000";
        }
        int start = 0;
        while (start < list.length()) {
            int end = list.indexOf(';', start);
            if (end < 0) {
                end = list.length();
            }
            String entry = list.substring(start, end);
            int first = entry.indexOf(',');
            int second = entry.indexOf(',', first + 1);
            if (first > 0 && second > first) {
                ItemInfo item = new ItemInfo();
                item.name = entry.substring(0, first);
                item.messagePrefix = entry.substring(first + 1, second);
                item.destination = entry.substring(second + 1).trim();
                packages.addElement(item);
            }
            start = end + 1;
        }
        leftCommand = new MenuItem("Chọn", this);
        centerCommand = new MenuItem("", this);
        rightCommand = new MenuItem("Đóng", new ScreenBackCallback(this));
    }

    public final void handleInput() {
        int count = packages.size();
        if (Display2.keys[8]) {
            Display2.keys[8] = false;
            if (count > 0) {
                selected = (selected + 1) % count;
            }
        } else if (Display2.keys[2]) {
            Display2.keys[2] = false;
            if (count > 0) {
                selected = (selected + count - 1) % count;
            }
        }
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
    public final void returnToMenu() {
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
