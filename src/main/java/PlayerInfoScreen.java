/*
 * Scrolling profile screen for the local player: an avatar row followed by text rows for game ID,
 * name, gender, birth year, address and ID number. handleInput moves the selection with two key flags
 * and sets a scroll target; animate eases scrollPos toward it; paint draws the rows shifted by
 * scrollPos, highlighting the selected one. Empty or zero fields in info show placeholder text
 * instead.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerInfoScreen extends BaseScreen {
    PlayerInfo info;
    private int[] itemHeights;
    private int[] itemY;

    int selected;

    private int scrollTarget;

    private int scrollPos;

    private int scrollVelocity;

    private int scrollAccel;

    private int maxScroll;

    public boolean editing;

    public PlayerInfoScreen() {
        info = new PlayerInfo();
        // Parallel tables for each row: itemHeights gives the highlight height and itemY its top;
        // row 0, the avatar, is taller.
        itemHeights = new int[] { 45, 20, 20, 20, 20, 20, 20, 20, 20 };
        itemY = new int[] { 40, 85, 105, 125, 145, 165, 185, 205, 225 };
        rightCommand = new MenuItem("Đóng", new ExitCallback(this));
        // Left and centre commands share one callback instance; the centre one has an empty label.
        final ProfileMenuCallback editAction = new ProfileMenuCallback(this);

        centerCommand = new MenuItem("", editAction);
        leftCommand = new MenuItem("Sửa đổi", editAction);
        // 320 minus screenHeight, for example 80 on a 240-high screen.
        maxScroll = 320 - Display2.screenHeight;
    }
    
    public final void animate() {
        if (scrollPos != scrollTarget) {
            // Shift binds after subtraction, so the step is the distance times 4 in sixteenths,
            // about a quarter of the gap per frame: target 80 from 0 moves to 20, then 35. Only
            // the low four bits of velocity are kept afterward.
            scrollAccel = (scrollTarget - scrollPos << 2);
            scrollVelocity += scrollAccel;
            scrollPos += scrollVelocity >> 4;
            scrollVelocity &= 0xF;
        }
    }
    
    public final void handleInput() {
        boolean moved = false;
        if (Display2.keys[8]) {
            // Clearing the flag consumes the press, so each press moves one row; the selection
            // wraps between 0 and 6, the rows that paint draws.
            Display2.keys[8] = false;
            ++selected;
            if (selected >= 7) {
                selected = 0;
            }
            moved = true;
        } else if (Display2.keys[2]) {
            Display2.keys[2] = false;
            --selected;
            if (selected < 0) {
                selected = 6;
            }
            moved = true;
        }
        if (moved) {
            // Keeps the selected row two rows above the bottom: with rowHeight 20 and viewHeight
            // 200, row 7 gives 140 minus 160, clamped to 0.
            scrollTarget = selected * lineHeight - (Display2.screenHeight - 2 * lineHeight);
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            if (scrollTarget > maxScroll) {
                scrollTarget = maxScroll;
            }
            // Wrapping to the first row jumps the scroll at once instead of easing.
            if (selected == 8 || selected == 0) {
                scrollPos = scrollTarget;
            }
        }
        super.handleInput();
    }
    
    public final void paint(Graphics graphics) {
        drawBackground(graphics);
        TextRenderer.title.drawString(graphics, "THÔNG TIN CÁ NHÂN", 10, 3, 0);
        // Clips below the title band, and the negative translate scrolls every row together.
        graphics.setClip(0, 30, Display2.screenWidth, Display2.screenHeight - 58);
        graphics.translate(0, -scrollPos);
        final Image image = RecordStorage.getAvatar(GameMidlet.localPlayer.avatarId).image;
        if (0 == selected) {
            drawSection(graphics, itemY[0], 0);
        }
        if (image != null) {
            // Anchor 17 is horizontal centre plus top.
            graphics.drawImage(image, Display2.centerX, itemY[0], 17);
        }
        if (1 == selected) {
            drawSection(graphics, itemY[1], 1);
        }
        TextRenderer.label.drawString(graphics, new StringBuffer("Game ID: ").append(GameMidlet.localPlayer.name).toString(), 20, itemY[1], 0);
        if (2 == selected) {
            drawSection(graphics, itemY[2], 2);
        }
        String nameText = new StringBuffer("Họ tên: ").append(info.fullName).toString();
        if (info.fullName.equals("")) {
            nameText = "(chưa nhập tên)";
        }
        TextRenderer.label.drawString(graphics, nameText, 20, itemY[2], 0);
        if (3 == selected) {
            drawSection(graphics, itemY[3], 3);
        }
        String genderText = new StringBuffer("Giới tính: ")
                .append(info.gender == 1 ? "Nam" : "Nữ").toString();
        if (info.gender == 0) {
            genderText = "(chưa nhập giới tính)";
        }
        TextRenderer.label.drawString(graphics, genderText, 20, itemY[3], 0);
        if (4 == selected) {
            drawSection(graphics, itemY[4], 4);
        }
        String birthText = new StringBuffer("Sinh năm: ").append(info.birthYear)
                .toString();
        if (info.birthYear == 0) {
            birthText = "(chưa nhập năm sinh)";
        }
        TextRenderer.label.drawString(graphics, birthText, 20, itemY[4], 0);
        if (5 == selected) {
            drawSection(graphics, itemY[5], 5);
        }
        // Only the first wrapped line of the address fits in its row.
        String addressText = TextRenderer.regular.wrap(info.address,
                Display2.screenWidth - 40)[0];
        if (info.address.equals("")) {
            addressText = "(chưa nhập địa chỉ)";
        }
        TextRenderer.label.drawString(graphics, addressText, 20, itemY[5], 0);
        if (6 == selected) {
            drawSection(graphics, itemY[6], 6);
        }
        String idText = new StringBuffer("Số CMND: ").append(info.idNumber).toString();
        if (info.idNumber.equals("")) {
            idText = "(chưa nhập cmnd)";
        }
        TextRenderer.label.drawString(graphics, idText, 20, itemY[6], 0);
        
        
        super.paint(graphics);
    }
    
    private void drawSection(Graphics graphics, int y, int index) {
        int left = 10;
        if (index == 0) {
            // The avatar row gets a narrower box 40 wide at the centre; other rows are inset 10
            // each side. The inner fill sits 2 pixels inside the outer rounded rectangle.
            left = Display2.centerX - 20;
        }
        graphics.setColor(14279153);
        graphics.fillRoundRect(left, y - 3, Display2.screenWidth - (left << 1),
                itemHeights[index], 6, 6);
        graphics.setColor(4682453);
        graphics.fillRect(left + 2, y - 1,
                Display2.screenWidth - (left + 2 << 1), itemHeights[index] - 4);
    }
    
    public final void setInfo(PlayerInfo playerInfo) {
        info = playerInfo;
    }
}
