import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The stand-in server's own Mậu binh ranking (MauBinhRounds): group kinds and their order, groups
 * of three against groups of five, and the whole-hand wins. Cards are Tiến lên codes: value / 4 is
 * 0 = '3' ... 11 = 'A', 12 = '2'; value % 4 the suit ♠ ♣ ♦ ♥.
 */
public class MauBinhRankingTest {

    /** The code of a card: its rank ("3" ... "A", "2") and suit (0 ♠, 1 ♣, 2 ♦, 3 ♥). */
    static byte c(String rank, int suit) {
        String[] ranks = { "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2" };
        for (int i = 0; i < ranks.length; i++) {
            if (ranks[i].equals(rank)) {
                return (byte) (i * 4 + suit);
            }
        }
        throw new IllegalArgumentException(rank);
    }

    static int kind(byte[] cards) {
        return MauBinhRounds.value(cards, 0, cards.length) >> 20;
    }

    static int value(byte... cards) {
        return MauBinhRounds.value(cards, 0, cards.length);
    }

    @Test
    public void groupKindsAreTheHandNamesIds() {
        assertEquals(1, kind(new byte[] { c("3", 0), c("9", 1), c("K", 2), c("A", 3), c("5", 0) }));
        assertEquals(2, kind(new byte[] { c("3", 0), c("3", 1), c("K", 2), c("A", 3), c("5", 0) }));
        assertEquals(3, kind(new byte[] { c("3", 0), c("3", 1), c("K", 2), c("K", 3), c("5", 0) }));
        assertEquals(4, kind(new byte[] { c("3", 0), c("3", 1), c("3", 2), c("K", 3), c("5", 0) }));
        assertEquals(5, kind(new byte[] { c("A", 0), c("2", 1), c("3", 2), c("4", 3), c("5", 0) }));
        assertEquals(6, kind(new byte[] { c("3", 2), c("9", 2), c("K", 2), c("A", 2), c("5", 2) }));
        assertEquals(7, kind(new byte[] { c("3", 0), c("3", 1), c("3", 2), c("K", 3), c("K", 0) }));
        assertEquals(8, kind(new byte[] { c("3", 0), c("3", 1), c("3", 2), c("3", 3), c("K", 0) }));
        assertEquals(9, kind(new byte[] { c("10", 3), c("J", 3), c("Q", 3), c("K", 3), c("A", 3) }));
        // three cards make no straight or flush
        assertEquals(1, kind(new byte[] { c("3", 0), c("4", 0), c("5", 0) }));
        assertEquals(4, kind(new byte[] { c("Q", 0), c("Q", 1), c("Q", 2) }));
    }

    @Test
    public void aTwoIsLowAndA2345IsTheLowestStraight() {
        assertTrue(value(c("A", 0), c("7", 1), c("5", 2)) > value(c("2", 0), c("K", 1), c("Q", 2)));
        int wheel = value(c("A", 0), c("2", 1), c("3", 2), c("4", 3), c("5", 0));
        int six = value(c("2", 0), c("3", 1), c("4", 2), c("5", 3), c("6", 0));
        int broadway = value(c("10", 0), c("J", 1), c("Q", 2), c("K", 3), c("A", 0));
        assertTrue(wheel < six && six < broadway);
    }

    @Test
    public void aFrontOfThreeComparesWithFiveCards() {
        // a pair of aces in front is above a pair of kings in the middle: fouled
        assertTrue(value(c("A", 0), c("A", 1), c("3", 2)) > value(c("K", 0), c("K", 1), c("9", 2), c("8", 3), c("7", 0)));
        // equal pairs: the five-card group's further cards keep it from being below
        assertTrue(value(c("A", 0), c("A", 1), c("9", 2)) <= value(c("A", 2), c("A", 3), c("9", 3), c("8", 3), c("7", 0)));
    }

    @Test
    public void wholeHandWins() {
        byte[] dragon = new byte[13];
        byte[] oneSuit = new byte[13];
        byte[] sixPairs = { c("4", 0), c("4", 2), c("5", 0), c("5", 1), c("8", 0), c("8", 1), c("9", 2), c("K", 0), c("K", 1),
                c("A", 0), c("A", 1), c("2", 0), c("2", 1) };
        byte[] plain = { c("3", 0), c("4", 1), c("6", 2), c("7", 0), c("7", 1), c("8", 2), c("9", 3), c("10", 0), c("J", 0),
                c("J", 1), c("J", 2), c("Q", 0), c("Q", 1) };
        for (int i = 0; i < 13; i++) {
            dragon[i] = (byte) (i * 4 + i % 4);
            oneSuit[i] = (byte) (i * 4 + 3);
        }
        assertEquals(1, MauBinhRounds.special(oneSuit));
        assertEquals(2, MauBinhRounds.special(dragon));
        assertEquals(4, MauBinhRounds.special(sixPairs));
        assertEquals(0, MauBinhRounds.special(plain));
        assertEquals("Lục phé bôn", HandNames.special[4 - 1]);
        assertEquals("Cù lũ", HandNames.normal[7 - 1]);
    }
}
