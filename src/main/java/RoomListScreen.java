/*
 * Singleton lobby screen that lists rooms grouped by tier. setRooms sorts the incoming rooms by
 * tier, puts a header row with id -1 before each tier, and keeps ids ascending inside a tier.
 * handleInput moves the selection over room rows only and sets a scroll target. Each frame, animate
 * eases the scroll offset and a horizontal slide toward their targets, and paint draws the list
 * through those offsets. onSelect joins the chosen room and opens the table screen.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RoomListScreen extends BaseScreen {

    /**
     * Each construction refills the per-tier rows of the static fee and blind tables that the
     * static initializer allocates: three values for tier 0 and two each for tiers 1 and 2.
     */
    public RoomListScreen() {
        leftCommand = new MenuItem("Menu", new MenuAction(this));
        centerCommand = new MenuItem("Vào", new EnterRoomAction(this));
        rightCommand = new MenuItem("Đóng", new ExitAction3(this));

        entryFees[0] = new int[]{
            5000, 20000, 200000
        };
        entryFees[1] = new int[]{
            2000000, 20000000
        };
        entryFees[2] = new int[]{
            200000000, 500000000
        };

        blinds[0] = new int[]{
            500, 1000, 10000
        };
        blinds[1] = new int[]{
            100000, 1000000
        };
        blinds[2] = new int[]{
            10000000, 100000000
        };
    }

    public static void showMenu() {
        Vector items = new Vector();
        items.addElement(new MenuItem("Xem thành tích", new AchievementScreen()));
        items.addElement(new MenuItem("Top cao thủ", new ExitAction2()));
        items.addElement(new MenuItem("Top đại gia", new RequestAction()));
        items.addElement(new MenuItem("Bạn bè", new FriendsScreen()));
        
        
        Display2.menu.show(items, 0);
    }

    /**
     * Linear search by id that returns 0 when no room matches. After setRooms, index 0 is always a
     * header row, so a result of 0 means the room was not found.
     */
    public int indexOfRoom(int roomId) {
        for (int i = 0; i < rooms.size(); i++) {
            CardType room = (CardType) rooms.elementAt(i);
            if (room.id == roomId) {
                return i;
            }
        }
        return 0;
    }

    protected void onSelect() {      
        CardType info = (CardType) rooms.elementAt(selected);
        int roomId = info.id;
        // header rows have no room id
        if (roomId == -1) {
            // Header rows have no room to join.
            return;
        }

        // The join request goes out first. Then the deck manager's state and both counters are
        // cleared before the table screen opens.
        NetworkClient.getInstance().joinRoom(roomId);
        DeckManager.getInstance().resetForRoom();
        DeckManager.getInstance().state = 0;
        DeckManager.getInstance().firstVisible = 0;
        DeckManager.getInstance().blinkCounter = 0;

        Display2.openTableScreen();
    }

    public void paint(Graphics g) {

        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        BaseScreen.drawBackground(g);

        g.setColor(themeColors[theme]);
        g.fillRect(0, 0, Display2.screenWidth, 47);

        g.drawImage(titleImages[theme], Display2.centerX, 0, Graphics.TOP | Graphics.HCENTER);

        drawBackground(g, 47 + lineHeight);

        // Everything drawn after this is shifted sideways by slideOffset, which animate brings
        // back to 0.
        g.translate(slideOffset, 0);

        g.drawImage(tabImage, 0, 47, 0);
        TextRenderer.labelFont.drawString(g, "Tên phòng", 10, 55, 0);
        TextRenderer.labelFont.drawString(g, "Trống", Display2.screenWidth - 25, 55, 2);

        g.translate(0, 75);
        // The clip is in translated coordinates. Its height is the screen height minus 25, 28 and
        // one line height, with 10 px added back on screens narrower than 150 px.
        g.setClip(0, 1, Display2.screenWidth, Display2.screenHeight - 25 - 28 - lineHeight + (Display2.screenWidth < 150 ? 10 : 0));
        
        // Scrolling moves the drawing origin up, so each row keeps a fixed y in list coordinates.
        g.translate(0, -scrollOffset);

        for (int i = 0, y = 0; i < rooms.size(); ++i) {
            CardType info = (CardType) rooms.elementAt(i);

            if (info.id != -1) {
                arrow.drawFrame(0, 2, y, 0, g);
                arrow.drawFrame(1, Display2.screenWidth - 6, y, 0, g);

                g.setColor(0xffffff);
                g.fillRect(6, y, Display2.screenWidth - 12, 18);
                g.setColor(0xB7B7B7);
                g.fillRect(6, y, Display2.screenWidth - 12, 1);
                g.fillRect(6, y + 17, Display2.screenWidth - 12, 1);

            }

            if (i == selected) {
                selector.drawFrame(0, 2, y, 0, g);

                // The highlight is a left cap at x 2, 20 px middle frames from x 22, and a right
                // cap at width minus 22. On a 176 px screen, (176-44)/20+1 gives 7 middle frames.
                for (int j = 0; j < (Display2.screenWidth - 44) / 20 + 1; ++j) {
                    selector.drawFrame(1, 22 + j * 20, y, 0, g);
                }
                selector.drawFrame(2, Display2.screenWidth - 22, y, 0, g);
            }
            if (info.id == -1) {

                TextRenderer.labelFont.drawString(g, tierNames[info.tier], 10, y + 3, 0);

                g.setColor(0xffffff);
                g.drawLine(10 + TextRenderer.normalFont.stringWidth(tierNames[info.tier]), y + 10, Display2.screenWidth - 10, y + 10);

                y += lineHeight + 3;
            } else {
                g.drawImage(roomIcon, 10, y + 1, 0);
                TextRenderer.labelFont.drawString(g, "Phòng " + info.id, 30, y + 2, 0);

                if (info.status >= 0 && info.status <= 2) {
                    // Status 0 to 2 picks a 16x16 cell from cells stacked vertically in statIcon.
                    // Status 2 reads source rows 32 to 47.
                    g.drawRegion(statIcon, 0, info.status << 4, 16, 16, 0, Display2.screenWidth - 20, y + 3, 0);
                }
                y += lineHeight;
            }
        }
        super.paint(g);
    }

    public static void drawBackground(Graphics g, int topY) {
        g.drawImage(background, Display2.centerX, topY, Graphics.TOP | Graphics.HCENTER);
    }

	public void handleInput() {
    	super.handleInput();
		boolean reset = false;
		
		if (Display2.keys[8]) {
			Display2.keys[8] = false;
			// Wrapping goes to 1 rather than 0 because index 0 is always the first header.
			if (++selected >= rooms.size())
				selected = 1;

			// skip tier header rows
			if (((CardType) rooms.elementAt(selected)).id == -1) {
				// One extra step is enough, because setRooms adds a header only in front of a
				// room, so every header is followed by a room row.
				selected++;
			}
			
			if (selected >= rooms.size()) {
				selected = 1;
			}

			reset = true;
		} else if (Display2.keys[2]) {
			Display2.keys[2] = false;
			if (--selected < 0)
				selected = rooms.size() - 1;
			
			if (((CardType) rooms.elementAt(selected)).id == -1) {
				// Going up from 1 lands on header 0, steps on to -1, and the check below wraps to
				// the last row.
				selected--;		
			}

			if (selected < 0) {
				selected = rooms.size() - 1;
			}
			
			reset = true;
		} 
		
		if (reset) {			
			// The target puts the selected row about two lines above the screen centre. With
			// lineHeight 16, centerY 100 and selected 6, it is 96 - 68 = 28 px. It is clamped to
			// maxScroll first and then to 0, so a negative maxScroll from a short list gives 0.
			scrollTarget = selected * lineHeight - (Display2.centerY - 2 * lineHeight);

			if (scrollTarget > maxScroll) {
				scrollTarget = maxScroll;
			}
			if (scrollTarget < 0) {
				scrollTarget = 0;
			}
			
			if ((selected == rooms.size() - 1) || (selected == 0)) {
				// At either end of the list the offset jumps straight to the target instead of
				// animating across the whole list.
				scrollOffset = scrollTarget;
			}
		}		
	}

    public void animate() {

        if (slideOffset != 0) {
            // The negated offset is shifted, which halves the distance each frame: -176 goes to
            // -88, -44, -22, -11, -6, -3, -2 and then -1.
            slideOffset += -slideOffset >> 1;
        }

        // (-(-1)) >> 1 is 0, so -1 would never move; this step snaps it to rest. Positive offsets
        // reach 0 on their own because -1 >> 1 stays -1.
        if (slideOffset == -1) {
            slideOffset = 0;
        }

        // eased scrolling towards the target offset
        if (scrollOffset != scrollTarget) {

            // This is fixed point with 4 fraction bits, so each frame moves the offset about a
            // quarter of the remaining gap. A gap of 64 gives 256, which is a 16 px step.
            scrollAccel = ((scrollTarget - scrollOffset) << 2);
            scrollVelocity += scrollAccel;
            scrollOffset += scrollVelocity >> 4;
            // Only the low four bits are kept, as a carry into the next frame. Since the shift
            // floors, this also holds for negative gaps, so a 1 px gap still closes after a few
            // frames.
            scrollVelocity = scrollVelocity & 0x000F;
        }
    }

    public void slideIn() {

        slideOffset = -Display2.screenWidth;
    }

    public void slideOut() {
        // Starts two screen widths to the right, and animate halves it back to 0 the same way.
        slideOffset = Display2.screenWidth << 1;
    }

    public void reset() {
        super.reset();
        scrollOffset = scrollTarget = 0;

        selected = 1;
    }

    public void setRooms(Vector v) {
     
        rooms = new Vector();
        byte prevTier = -1;
        // The sort compares tiers only, so order inside a tier is arbitrary; the insertion loop
        // below fixes that.
        quickSort(v, 0, v.size() - 1);

        int size = v.size();
        for (int i = 0; i < size; i++) {
            CardType room = (CardType) v.elementAt(i);

            // insert a header row before the first room of each tier
            if (prevTier < room.tier) {
                // prevTier only ever rises because the input is sorted by tier, so each tier gets
                // exactly one header.
                rooms.addElement(new CardType((byte) -1, (byte) 0, (byte) 0, room.tier));
                prevTier = room.tier;
            }

            // keep rooms of a tier ordered by id
            int index = rooms.size() - 1;
            // Walks back over larger ids and stops at a header or at index 0, so a room never
            // leaves its tier. Adding 2 to [header, 5] gives [header, 2, 5].
            while ((index > 0) && (((CardType) rooms.elementAt(index)).id != -1)
                    && (((CardType) rooms.elementAt(index)).id > room.id)) {
                index--;
            }

            rooms.insertElementAt(room, index + 1);
        }

        selected = 1;
        // This is how far the list can scroll beyond a view of screen height minus five lines, and
        // it can be negative.
        maxScroll = rooms.size() * lineHeight - (Display2.screenHeight - lineHeight * 5);
    }

    private static void quickSort(Vector roomList, int startIndex, int endIndex) {

        if (endIndex - startIndex <= 0) {
            return;
        }

        byte pivot = ((CardType) roomList.elementAt(endIndex)).tier;
        int partitionIndex = partition(roomList, startIndex, endIndex, pivot);
        quickSort(roomList, startIndex, partitionIndex - 1);
        quickSort(roomList, partitionIndex + 1, endIndex);
    }

    private static int partition(Vector roomList, int left, int right, byte pivot) {

        int leftPointer = left - 1;
        int rightPointer = right;

        while (true) {

            // The left scan stops at right at the latest, because that element's tier equals the
            // pivot.
            while (((CardType) roomList.elementAt(++leftPointer)).tier < pivot)
            {
                ;
            }

            while (rightPointer > 0 && ((CardType) roomList.elementAt(--rightPointer)).tier > pivot) {
                ;
            }

            if (leftPointer >= rightPointer) {
                break;
            } else {
                swap(roomList, leftPointer, rightPointer);
            }
        }

        // Puts the pivot element in its final slot and returns that index for the two recursive
        // calls.
        swap(roomList, leftPointer, right);
        return leftPointer;
    }

    private static void swap(Vector roomList, int dataLeft, int dataRight) {

        Object temp = roomList.elementAt(dataRight);
        roomList.setElementAt(roomList.elementAt(dataLeft), dataRight);
        roomList.setElementAt(temp, dataLeft);
    }
    private static RoomListScreen instance;

    public static RoomListScreen getInstance() {
        if (instance == null) {
            instance = new RoomListScreen();
        }
        return instance;
    }
    /**
     * Rooms in display order, including header rows with id -1. selected is an index into this
     * list.
     */
    public Vector rooms;
    private int selected;
    /**
     * Offsets are in pixels. scrollVelocity only holds the carry, in sixteenths of a pixel.
     */
    private int scrollTarget, scrollOffset, scrollVelocity, scrollAccel;
    private int maxScroll;

    public String[] tierNames = {
        "Phòng sơ cấp", "Phòng trung cấp", "Phòng cao thủ"
    };

    private int slideOffset;
    public static int[][] entryFees;
    public static int[][] blinds;

    private static Image roomIcon, background, tabImage;
    private static Image[] titleImages = new Image[5];

    public static ImageStrip arrow;
    public static ImageStrip selector;

    private static int[] themeColors;
    private static Image statIcon;

    /**
     * Indexes titleImages and themeColors, which have five entries each, so the valid range is 0
     * to 4.
     */
    public static int theme = 0;

    static {

        entryFees = new int[3][];
        blinds = new int[3][];

        try {

       		// All these loads share one try, so a failed image leaves itself and every later one
       		// null.
       		roomIcon = Image.createImage("/room.png");

            background = Image.createImage("/imgBg/bg.png");
            titleImages[0] = Image.createImage("/imgBg/tenTulokho.png");
            titleImages[1] = Image.createImage("/imgBg/tenHola.png");
            titleImages[2] = Image.createImage("/imgBg/tenXito.png");
            titleImages[3] = Image.createImage("/imgBg/tenCaro.png");
            titleImages[4] = Image.createImage("/imgBg/tenCotuong.png");
            tabImage = Image.createImage("/imgBg/tab.png");
            selector = new ImageStrip(Image.createImage("/imgBg/select1.png"), 20, 18);
            arrow = new ImageStrip(Image.createImage("/imgBg/imgsl.png"), 4, 18);
        } catch (IOException e) {
        }

        themeColors = new int[]{
            3820375, 3820375, 3820375, 4877164, 4343613
        };

        try {
        	// Loaded in its own try, so it does not depend on the images above.
        	statIcon = Image.createImage("/stat.png");
		} catch (IOException e) {
		}
    }
}
