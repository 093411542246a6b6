/*
 * Shows a ring of menu items that slide between screen positions and lets the player pick one.
 * Left and right keys make each item take a neighbour's current position as its new target. animate
 * advances every item and sets the shared moving flag while any item is still in motion.
 * handleInput ignores new turns while that flag is set, and paint draws the selected item enlarged
 * only once motion stops. The select soft key ends in runSelectedItem, which switches on the
 * selected item's type to send a network request or open a dialog.
 */
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class WheelMenuScreen extends BaseScreen {
	/**
	 * Array order defines neighbours on the ring. A turn gives item i's current x,y to item i-1
	 * (left key) or item i+1 (right key), wrapping at both ends.
	 */
	private FloatingIcon items[];
	public static Random random = new Random();
	/**
	 * Rebuilt on every tick as the OR of all items' moving flags. It blocks further turns and the
	 * enlarged drawing until every item has stopped.
	 */
	private boolean moving;
    /**
     * Only the length is read. It bounds frame so that frame bounces between 0 and 6.
     */
    private int offsets[] = {
            -3, -2, -1, 0, 1, 2, 3
    };
    private int frame;
    private int frameStep;
    /**
     * Index into items of the current choice. It starts at 2 and wraps in both directions.
     */
    private int selected;
    /**
     * Toggled between 0 and 1 every tenth canvas tick in animate.
     */
    private int blinkPhase;

    public final void handleInput() {
        super.handleInput();
        // Key slot 4 turns the ring one way. With 10 items and selected 0, a press makes selected
        // 9, and item 9 gets item 0's position as its target.
        boolean moveLeft = Display2.keys[4];
        if (moveLeft) {
            if (!moving) {
                selected--;
                if (selected < 0) {
                    selected = items.length - 1;
                }
                for (int i = 0; i < items.length; i++) {
                    int target = i - 1;
                    if (target == -1) {
                        target = items.length - 1;
                    }
                    // The current x,y are read rather than the targets. This is only correct
                    // because the moving guard keeps a turn from starting while items are still in
                    // motion.
                    items[target].targetX = items[i].x;
                    items[target].targetY = items[i].y;
                    items[target].moving = true;
                }
            }
        }
        // Key slot 6 turns the other way. Item i+1 takes item i's position, and item 0 takes the
        // last item's position.
        boolean moveRight = Display2.keys[6];
        if (moveRight) {
            if (!moving) {
                selected++;
                if (selected >= items.length) {
                    selected = 0;
                }
                for (int i = 0; i < items.length; i++) {
                    int next = i + 1;
                    if (next == items.length) {
                        next = 0;
                    }
                    items[next].targetX = items[i].x;
                    items[next].targetY = items[i].y;
                    items[next].moving = true;
                }
            }
        }
    }

    public WheelMenuScreen() {
        frame = 1;
        frameStep = 1;
        // Index 2 matches the third entry in the array below.
        selected = 2;
        // The first constructor argument is the type code that runSelectedItem switches on. The
        // label shown under the ring is read from each item's label field.
        items = new FloatingIcon[] { new FloatingIcon(2, "CARÔ", 0, 44, 0, 44), new FloatingIcon(9, "HOLLA", 51, 22, 51, 22), new FloatingIcon(0, "TÚ LƠ KHƠ", 105, 4, 105, 4), new FloatingIcon(3, "CỜ TƯỚNG", 158, 9, 158, 9), new FloatingIcon(4, "NẠP TIỀN", 209, 29, 209, 29), new FloatingIcon(5, "BẠN BÈ", 261, 38, 261, 38), new FloatingIcon(6, "BẢN THÂN", 325, 28, 325, 28), new FloatingIcon(7, "CẤU HÌNH", 377, 7, 377, 7), new FloatingIcon(8, "TIN NHẮN", 377, 7, 377, 7), new FloatingIcon(1, "XÌ TỐ", 377, 7, 377, 7) };
        // Moves every target down by centerY and left by 20. For example, the first item's target
        // becomes (-20, 44 + centerY).
        for (int i = 0; i < items.length; i++) {
            items[i].targetY += Display2.centerY;
            items[i].targetX -= 20;
        }
        // Must run after the target shift, because it derives the start positions from the shifted
        // targets.
        layoutItems();

        centerCommand = new MenuItem("Chọn", new WheelSelectAction(this));
        rightCommand = new MenuItem("Thoát", new WheelExitAction(this));
        leftCommand = new MenuItem("Menu", new WheelMenuAction(this));
    }

    /**
     * Builds a MIDP form with a phone-number field (constraint 3, PHONENUMBER, up to 50 chars) and
     * a free-text SMS field (constraint 0, ANY, up to 100 chars) prefilled with msg. The form gets
     * OK and BACK commands. The listener receives both commands and both fields, and the form
     * replaces the current display.
     */
    public final void showSendFriends(String msg) {
        Form form = new Form("Send friends");
        TextField phone = new TextField("Phone number", "", 50, TextField.PHONENUMBER);
        form.append(phone);
        TextField text = new TextField("SMS", msg, 100, TextField.ANY);
        form.append(text);
        Command sendCmd = new Command("Ok", Command.OK, 1);
        form.addCommand(sendCmd);
        Command backCmd = new Command("Back", Command.BACK, 1);
        form.addCommand(backCmd);
        form.setCommandListener(new SendSmsListener(this, sendCmd, phone, text, backCmd));
        Display.getDisplay(GameMidlet.instance).setCurrent(form);
    }

    protected final void showExitConfirm() {
        ActionHandler exit = new ConfirmExitAction(this);
        // The same exit action is bound to the blank-labelled middle key and to the confirming
        // key. Only the last key cancels.
        Display2.messageBox.setup("Bạn có muốn thoát?", new MenuItem("Có", exit), new MenuItem("", exit), new MenuItem("Không", new CancelExitAction(this)));
        // Makes the dialog the active popup only after setup has filled it.
        Display2.currentDialog = Display2.messageBox;
    }

    /**
     * Places each item 190 px left of and 60 px below its target. It runs on construction and
     * again in onEnter, so each visit to the screen starts from these offset positions. Example:
     * target (-20, 44 + centerY) gives x -210 and y 104 + centerY.
     */
    private void layoutItems() {
        for (int i = 0; i < items.length; i++) {
            items[i].x = items[i].targetX - 190;
            items[i].y = items[i].targetY + 60;
        }
    }

    /**
     * Types 0, 1, 2, 3 and 9 request a room list with ids 0, 2, 3, 4 and 1, and set
     * RoomListScreen.theme to the same id. Type 0 sets the theme after the request, the others
     * before it. Types 5 and 6 request data behind a loading text, 7 opens settings and 8 opens
     * messages. Other codes do nothing.
     */
    protected final void runSelectedItem() {
        switch (items[selected].type) {
        case 0:
                NetworkClient.getInstance().requestRoomList(0);
                Display2.showStatus();
                RoomListScreen.theme = 0;
                break;
        case 1:
                RoomListScreen.theme = 2;
                NetworkClient.getInstance().requestRoomList(2);
                Display2.showStatus();
                break;
        case 2:
                RoomListScreen.theme = 3;
                NetworkClient.getInstance().requestRoomList(3);
                Display2.showStatus();
                break;
        case 3:
                RoomListScreen.theme = 4;
                NetworkClient.getInstance().requestRoomList(4);
                Display2.showStatus();
                break;
        case 4: {
                // The middle key is null here, so the dialog offers just two choices, each bound
                // to its own top-up action.
                Display2.messageBox.setup("Bạn muốn nạp từ thẻ VDC-Net2e Oncash hay từ SMS?", new MenuItem("SMS", new SmsTopUpAction(this)), null, new MenuItem("Oncash", new OncashTopUpAction(this)));
                Display2.currentDialog = Display2.messageBox;
                break;
        }
        case 5:
                NetworkClient.getInstance().requestFriendList();
                Display2.showStatus("Lấy danh sách bạn bè..");
                break;
        case 6:
                NetworkClient.getInstance().requestProfile();
                Display2.showStatus("Đang lấy thông tin");
                break;
        case 7:
                Display2.settings.show();
                break;
        case 8:
                Display2.messages.open(this);
                break;
        case 9:
                RoomListScreen.theme = 1;
                NetworkClient.getInstance().requestRoomList(1);
                Display2.showStatus();
                break;
        default:
            break;
        }
    }

    /**
     * On every tenth canvas tick, sets the selected item's bounce to 30 and flips blinkPhase.
     */
    public final void animate() {
        if (Display2.frameCounter % 10 == 0) {
            blinkPhase++;
            if (blinkPhase > 1) {
                blinkPhase = 0;
            }
            items[selected].bounce = 30;
        }
        // Cleared first so that one still-moving item is enough to set it again in the loop.
        moving = false;
        for (int i = 0; i < items.length; i++) {
            items[i].update();
            if (items[i].moving) {
                moving = true;
            }
        }
        Display2.background.update();
    }

    /**
     * Starts track 0, sets the volume to settings option 0 times 10, resets the background and the
     * item positions, runs the base entry step, and only then starts the player.
     */
    public final void onEnter() {
        GameMidlet.playTrack(0);
        GameMidlet.setVolume(Display2.settings.settings[0] * 10);
        Display2.background.reset();
        layoutItems();
        super.onEnter();
        GameMidlet.startPlayer();
    }

    public final void paint(Graphics g) {
        BaseScreen.drawBackground(g);
        TextRenderer.regular.drawString(g, "1.3", Display2.screenWidth - 2, 2, 1);
        if (GameMidlet.localPlayer != null) {
            TextRenderer.regular.drawString(g, GameMidlet.localPlayer.name, 2, 2, 0);
        }
        Display2.background.draw(g);
        for (int i = 0; i < items.length; i++) {
            // While the ring turns, every item, including the selected one, is drawn small.
            if (i == selected && !moving) {
                items[i].drawBig(g);
            } else {
                items[i].drawSmall(g);
            }
        }
        // frame starts at 1 with step 1. It climbs to 6, reverses, falls to 0 and reverses again,
        // one step per paint.
        frame += frameStep;
        if (frame == offsets.length - 1 || frame == 0) {
            frameStep = -frameStep;
        }
        TextRenderer.large.drawString(g, items[selected].label, 90, Display2.centerY + 60, 2);
        // Runs after the label, so the base screen paints on top of everything drawn here.
        super.paint(g);
    }
}
