import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One playing card on screen or in a hand. value is the server's card code, -1 for a card face
 * down. Card(byte) reads it in the Tiến lên order (value / 4: 0 = '3' ... 11 = 'A', 12 = '2', so 0
 * is 3♠); Card(byte, true) takes a picture index ordered 2..A (value / 4: 0 = '2' ... 12 = 'A'), as
 * GameTableScreen builds it. The suit is value % 4: ♠, ♣, ♦, ♥. (x, y) is the bottom-right corner
 * of the card. Cards are drawn by code in three sizes: a whole card, a covered card (the same card
 * with its index in the corner only, for cards that the next one overlaps) and a small card for
 * narrow screens; each size has the names its table calls it by.
 */
public final class Card {

    /** Width and height of the whole and of the small card. */
    public static final int WIDTH = 26;
    public static final int HEIGHT = 36;
    public static final int SMALL_WIDTH = 14;
    public static final int SMALL_HEIGHT = 19;

    private static final String[] RANKS = {"3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2"};
    private static final String[] PICTURE_RANKS = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"};
    private static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static final Font SMALL_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public byte value;
    /** Picked (raised) in the hand. */
    public boolean selected;
    public int x;
    public int y;
    /**
     * Resting point for animate.
     */
    public int targetY;
    public int targetX;
    /** Stagger counters of GameTableScreen's deal and hand animations. */
    public int age;
    public int idleTicks;
    /** Group column and id of a card in an arranged layout (PacketSender.sendTeamLayout). */
    public byte column;
    public byte id;
    /** True when value is a picture index ordered 2..A rather than a Tiến lên code. */
    private final boolean picture;

    public Card(byte value) {
        this(value, false);
    }

    public Card(byte value, boolean picture) {
        this.value = value;
        this.picture = picture;
    }

    /** Rank shown on the card, e.g. "10" or "A". */
    public final String rankName() {
        int r = (value & 0xFF) >> 2;
        if (r > 12) {
            r = 12;
        }
        return picture ? PICTURE_RANKS[r] : RANKS[r];
    }

    /** 0 ♠, 1 ♣, 2 ♦, 3 ♥. */
    public final int suit() {
        return value & 3;
    }

    /**
     * Moves (x, y) half way toward its resting point (targetX, targetY), at least one pixel.
     * Returns 0 on the step that arrives, 1 while moving and -1 for a card already at rest.
     */
    public final int animate() {
        if (x == targetX && y == targetY) {
            return -1;
        }
        x += step(targetX - x);
        y += step(targetY - y);
        return x == targetX && y == targetY ? 0 : 1;
    }

    private static int step(int distance) {
        int s = distance / 2;
        return s == 0 ? distance : s;
    }

    // --- GameTable names ---

    /** A card that the next card covers: its index in the corner. */
    public final void paint(Graphics g) {
        draw(g, false);
    }

    /** A whole card, the last of a row or a raised one. */
    public final void paintLast(Graphics g) {
        draw(g, true);
    }

    /** The small card of screens under 150 pixels. */
    public final void paintCompact(Graphics g) {
        drawSmallCard(g);
    }

    // --- GameTableScreen names ---

    public final void paintPartial(Graphics g) {
        draw(g, false);
    }

    public final void paintFull(Graphics g) {
        draw(g, true);
    }

    public final void paintSmall(Graphics g) {
        drawSmallCard(g);
    }

    // --- PokerTable names ---

    public final void drawFront(Graphics g) {
        draw(g, false);
    }

    /** A whole card, or a whole back for value -1. */
    public final void drawLarge(Graphics g) {
        draw(g, true);
    }

    public final void drawSmall(Graphics g) {
        drawSmallCard(g);
    }

    /** A small face-down card. */
    public final void drawBack(Graphics g) {
        drawBackAt(g, x - SMALL_WIDTH, y - SMALL_HEIGHT, SMALL_WIDTH, SMALL_HEIGHT);
    }

    private void draw(Graphics g, boolean whole) {
        int left = x - WIDTH;
        int top = y - HEIGHT;
        if (value == -1) {
            drawBackAt(g, left, top, WIDTH, HEIGHT);
            return;
        }
        drawFace(g, left, top, WIDTH, HEIGHT);
        g.setColor(suitColor());
        g.setFont(FONT);
        g.drawString(rankName(), left + 2, top + 1, Graphics.TOP | Graphics.LEFT);
        drawSuit(g, suit(), left + 2, top + FONT.getHeight() + 1, 1);
        if (whole) {
            // a large pip in the bottom-right part, which the next card would cover
            drawSuit(g, suit(), left + WIDTH - 16, top + HEIGHT - 18, 2);
        }
    }

    private void drawSmallCard(Graphics g) {
        int left = x - SMALL_WIDTH;
        int top = y - SMALL_HEIGHT;
        if (value == -1) {
            drawBackAt(g, left, top, SMALL_WIDTH, SMALL_HEIGHT);
            return;
        }
        drawFace(g, left, top, SMALL_WIDTH, SMALL_HEIGHT);
        g.setColor(suitColor());
        g.setFont(SMALL_FONT);
        g.drawString(rankName(), left + 1, top, Graphics.TOP | Graphics.LEFT);
        drawSuit(g, suit(), left + 1, top + SMALL_HEIGHT - 8, 1);
    }

    private int suitColor() {
        return suit() >= 2 ? 0xD01010 : 0x000000;
    }

    private static void drawFace(Graphics g, int left, int top, int w, int h) {
        g.setColor(0xFFFFFF);
        g.fillRoundRect(left, top, w, h, 4, 4);
        g.setColor(0x404040);
        g.drawRoundRect(left, top, w - 1, h - 1, 4, 4);
    }

    private static void drawBackAt(Graphics g, int left, int top, int w, int h) {
        g.setColor(0xFFFFFF);
        g.fillRoundRect(left, top, w, h, 4, 4);
        g.setColor(0x2048A0);
        g.fillRect(left + 2, top + 2, w - 4, h - 4);
        // diagonal stripes, clipped to the blue inner rectangle
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(left + 2, top + 2, w - 4, h - 4);
        g.setColor(0x6088D0);
        for (int d = 0; d < w + h; d += 4) {
            g.drawLine(left + 2 + d, top + 2, left + 2 + d - h, top + 2 + h);
        }
        g.setClip(cx, cy, cw, ch);
        g.setColor(0x404040);
        g.drawRoundRect(left, top, w - 1, h - 1, 4, 4);
    }

    /** Suit pictures, 7 pixels wide, '#' filled: ♠, ♣, ♦, ♥. */
    private static final String[][] SUITS = {
        {"...#...", "..###..", ".#####.", "#######", "#######", ".##.##.", "...#...", "..###.."},
        {"..###..", "..###..", "##.#.##", "#######", "##.#.##", "...#...", "..###.."},
        {"...#...", "..###..", ".#####.", "#######", ".#####.", "..###..", "...#..."},
        {".##.##.", "#######", "#######", ".#####.", "..###..", "...#..."}
    };

    /**
     * Draws suit 0 ♠, 1 ♣, 2 ♦ or 3 ♥ in red or black with its top-left corner at (left, top),
     * each picture pixel as a scale x scale square (7 x 8 pixels at most for scale 1).
     */
    static void drawSuit(Graphics g, int suit, int left, int top, int scale) {
        g.setColor(suit >= 2 ? 0xD01010 : 0x000000);
        String[] rows = SUITS[suit & 3];
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < 7; c++) {
                if (rows[r].charAt(c) == '#') {
                    g.fillRect(left + c * scale, top + r * scale, scale, scale);
                }
            }
        }
    }
}
