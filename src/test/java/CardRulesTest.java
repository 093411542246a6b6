import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Tiến lên card rules: card codes are rank * 4 + suit with rank 0 = '3' ... 11 = 'A', 12 = '2' and
 * suit 0 ♠, 1 ♣, 2 ♦, 3 ♥, so 0 is the 3♠ and 51 the 2♥.
 */
public class CardRulesTest {

    static final int THREE = 0, FOUR = 1, FIVE = 2, SIX = 3, SEVEN = 4, EIGHT = 5, NINE = 6, TEN = 7, JACK = 8,
            QUEEN = 9, KING = 10, ACE = 11, TWO = 12;
    static final int SPADE = 0, CLUB = 1, DIAMOND = 2, HEART = 3;

    static byte c(int rank, int suit) {
        return (byte) (rank * 4 + suit);
    }

    static byte[] cards(byte... v) {
        return v;
    }

    static byte type(byte... v) {
        return CardRules.detectType(v);
    }

    static boolean beats(byte[] mine, byte[] last) {
        return CardRules.canBeat(mine, CardRules.detectType(mine), last, CardRules.detectType(last));
    }

    static Vector hand(byte... v) {
        Vector h = new Vector();
        for (int i = 0; i < v.length; i++) {
            h.addElement(new Card(v[i]));
        }
        return h;
    }

    @Test
    public void sortPutsTheWeakestCardFirst() {
        byte[] v = cards(c(TWO, SPADE), c(THREE, HEART), c(THREE, SPADE), c(ACE, CLUB));
        CardRules.sort(v);
        assertArrayEquals(cards(c(THREE, SPADE), c(THREE, HEART), c(ACE, CLUB), c(TWO, SPADE)), v);
        byte[] w = cards(c(KING, DIAMOND), c(FIVE, CLUB));
        CardRules.sortCards(w);
        assertArrayEquals(cards(c(FIVE, CLUB), c(KING, DIAMOND)), w);
    }

    @Test
    public void combinationsAreNamed() {
        assertEquals(CardRules.SINGLE, type(c(TWO, HEART)));
        assertEquals(CardRules.PAIR, type(c(NINE, HEART), c(NINE, SPADE)));
        assertEquals(CardRules.TRIPLE, type(c(FIVE, CLUB), c(FIVE, SPADE), c(FIVE, HEART)));
        assertEquals(CardRules.FOUR, type(c(SIX, CLUB), c(SIX, SPADE), c(SIX, HEART), c(SIX, DIAMOND)));
        // a straight in any order, of three or more ranks, up to the ace
        assertEquals(CardRules.STRAIGHT, type(c(FIVE, CLUB), c(THREE, SPADE), c(FOUR, HEART)));
        assertEquals(CardRules.STRAIGHT, type(c(TEN, CLUB), c(JACK, SPADE), c(QUEEN, HEART), c(KING, CLUB), c(ACE, CLUB)));
        assertEquals(CardRules.PAIRS, type(c(THREE, SPADE), c(THREE, CLUB), c(FOUR, SPADE), c(FOUR, HEART), c(FIVE, SPADE),
                c(FIVE, CLUB)));
        assertEquals(CardRules.PAIRS, type(c(NINE, SPADE), c(NINE, CLUB), c(TEN, SPADE), c(TEN, HEART), c(JACK, SPADE),
                c(JACK, CLUB), c(QUEEN, SPADE), c(QUEEN, CLUB)));
        assertEquals("Rác", CardRules.typeNames[CardRules.SINGLE]);
        assertEquals("Đôi", CardRules.typeNames[CardRules.PAIR]);
        assertEquals("Sảnh", CardRules.typeNames[CardRules.STRAIGHT]);
        assertEquals("Tứ quý", CardRules.typeNames[CardRules.FOUR]);
        assertEquals("Đôi thông", CardRules.typeNames[CardRules.PAIRS]);
    }

    @Test
    public void whatIsNoCombination() {
        assertEquals(-1, type());
        assertEquals(-1, type(c(THREE, SPADE), c(FOUR, SPADE)));
        assertEquals(-1, type(c(THREE, SPADE), c(FIVE, SPADE), c(SIX, SPADE)));
        // a 2 never ends a straight or a run of pairs
        assertEquals(-1, type(c(KING, SPADE), c(ACE, SPADE), c(TWO, SPADE)));
        assertEquals(-1, type(c(KING, SPADE), c(KING, CLUB), c(ACE, SPADE), c(ACE, CLUB), c(TWO, SPADE), c(TWO, CLUB)));
        // two pairs are not a run, nor are pairs with a gap
        assertEquals(-1, type(c(THREE, SPADE), c(THREE, CLUB), c(FOUR, SPADE), c(FOUR, CLUB)));
        assertEquals(-1, type(c(THREE, SPADE), c(THREE, CLUB), c(FOUR, SPADE), c(FOUR, CLUB), c(SIX, SPADE), c(SIX, CLUB)));
        assertEquals(-1, type(c(THREE, SPADE), c(THREE, CLUB), c(THREE, HEART), c(FOUR, SPADE), c(FOUR, CLUB)));
    }

    @Test
    public void theSameKindBeatsWithAHigherTopCard() {
        assertTrue(beats(cards(c(FOUR, SPADE)), cards(c(THREE, HEART))));
        // equal ranks: the suit decides (♥ over ♠)
        assertTrue(beats(cards(c(SEVEN, HEART)), cards(c(SEVEN, SPADE))));
        assertFalse(beats(cards(c(SEVEN, SPADE)), cards(c(SEVEN, HEART))));
        assertTrue(beats(cards(c(NINE, SPADE), c(NINE, HEART)), cards(c(NINE, CLUB), c(NINE, DIAMOND))));
        assertFalse(beats(cards(c(EIGHT, SPADE), c(EIGHT, HEART)), cards(c(NINE, CLUB), c(NINE, SPADE))));
        assertTrue(beats(cards(c(FOUR, SPADE), c(FIVE, SPADE), c(SIX, HEART)), cards(c(FOUR, HEART), c(THREE, SPADE), c(FIVE, CLUB))));
        assertTrue(beats(cards(c(TWO, SPADE)), cards(c(ACE, HEART))));
    }

    @Test
    public void anotherKindOrCountIsRefused() {
        assertFalse(beats(cards(c(TWO, SPADE), c(TWO, HEART)), cards(c(FIVE, SPADE))));
        assertFalse(beats(cards(c(KING, SPADE)), cards(c(FIVE, SPADE), c(FIVE, HEART))));
        // a longer straight does not beat a shorter one
        assertFalse(beats(cards(c(FIVE, SPADE), c(SIX, SPADE), c(SEVEN, SPADE), c(EIGHT, SPADE)),
                cards(c(THREE, SPADE), c(FOUR, SPADE), c(FIVE, CLUB))));
        assertFalse(beats(cards(c(FIVE, SPADE), c(SEVEN, SPADE)), cards(c(THREE, SPADE))));
        // an empty table takes any combination, and no combination is ever played
        assertTrue(beats(cards(c(FIVE, SPADE)), cards()));
        assertFalse(beats(cards(c(FIVE, SPADE), c(SEVEN, SPADE)), cards()));
    }

    @Test
    public void theCutsOfATwo() {
        byte[] threePairs = cards(c(THREE, SPADE), c(THREE, CLUB), c(FOUR, SPADE), c(FOUR, HEART), c(FIVE, SPADE), c(FIVE, CLUB));
        byte[] fourPairs = cards(c(SIX, SPADE), c(SIX, CLUB), c(SEVEN, SPADE), c(SEVEN, HEART), c(EIGHT, SPADE), c(EIGHT, CLUB),
                c(NINE, SPADE), c(NINE, CLUB));
        byte[] four = cards(c(THREE, SPADE), c(THREE, CLUB), c(THREE, DIAMOND), c(THREE, HEART));
        byte[] singleTwo = cards(c(TWO, HEART));
        byte[] pairOfTwos = cards(c(TWO, SPADE), c(TWO, HEART));
        // three consecutive pairs cut a single 2, not a pair of 2s nor a single ace
        assertTrue(beats(threePairs, singleTwo));
        assertFalse(beats(threePairs, pairOfTwos));
        assertFalse(beats(threePairs, cards(c(ACE, HEART))));
        // four of a kind cuts a single 2, a pair of 2s and three consecutive pairs
        assertTrue(beats(four, singleTwo));
        assertTrue(beats(four, pairOfTwos));
        assertTrue(beats(four, threePairs));
        assertFalse(beats(four, fourPairs));
        // four consecutive pairs cut all of them
        assertTrue(beats(fourPairs, singleTwo));
        assertTrue(beats(fourPairs, pairOfTwos));
        assertTrue(beats(fourPairs, four));
        assertTrue(beats(fourPairs, threePairs));
        // nothing else cuts: a single 2 is not beaten by a pair or a triple
        assertFalse(beats(cards(c(FIVE, SPADE), c(FIVE, CLUB), c(FIVE, HEART)), singleTwo));
    }

    @Test
    public void instantWins() {
        // dragon straight 3..A (plus any card)
        Vector dragon = hand(c(THREE, SPADE), c(FOUR, CLUB), c(FIVE, SPADE), c(SIX, SPADE), c(SEVEN, SPADE), c(EIGHT, SPADE),
                c(NINE, SPADE), c(TEN, SPADE), c(JACK, SPADE), c(QUEEN, SPADE), c(KING, SPADE), c(ACE, SPADE), c(TWO, CLUB));
        assertTrue(CardRules.hasInstantWin(dragon, false));
        // four 2s
        Vector twos = hand(c(TWO, SPADE), c(TWO, CLUB), c(TWO, DIAMOND), c(TWO, HEART), c(THREE, CLUB), c(FIVE, SPADE),
                c(SEVEN, SPADE), c(NINE, SPADE), c(TEN, CLUB), c(JACK, SPADE), c(QUEEN, DIAMOND), c(KING, SPADE), c(ACE, SPADE));
        assertTrue(CardRules.hasInstantWin(twos, false));
        // six pairs, not consecutive
        Vector sixPairs = hand(c(THREE, SPADE), c(THREE, CLUB), c(FIVE, SPADE), c(FIVE, CLUB), c(SEVEN, SPADE), c(SEVEN, CLUB),
                c(NINE, SPADE), c(NINE, CLUB), c(JACK, SPADE), c(JACK, CLUB), c(KING, SPADE), c(KING, CLUB), c(ACE, HEART));
        assertTrue(CardRules.hasInstantWin(sixPairs, false));
        // five consecutive pairs
        Vector fivePairs = hand(c(FOUR, SPADE), c(FOUR, CLUB), c(FIVE, SPADE), c(FIVE, CLUB), c(SIX, SPADE), c(SIX, CLUB),
                c(SEVEN, SPADE), c(SEVEN, CLUB), c(EIGHT, SPADE), c(EIGHT, CLUB), c(TEN, SPADE), c(QUEEN, CLUB), c(ACE, HEART));
        assertTrue(CardRules.hasInstantWin(fivePairs, false));
        // four 3s only in the first game of a table
        Vector threes = hand(c(THREE, SPADE), c(THREE, CLUB), c(THREE, DIAMOND), c(THREE, HEART), c(FIVE, CLUB), c(SIX, SPADE),
                c(EIGHT, SPADE), c(NINE, SPADE), c(TEN, CLUB), c(JACK, SPADE), c(QUEEN, DIAMOND), c(KING, SPADE), c(ACE, SPADE));
        assertTrue(CardRules.hasInstantWin(threes, true));
        assertFalse(CardRules.hasInstantWin(threes, false));
        // an ordinary hand: five pairs, four of them consecutive
        Vector plain = hand(c(THREE, SPADE), c(THREE, CLUB), c(FOUR, SPADE), c(FOUR, CLUB), c(FIVE, SPADE), c(FIVE, CLUB),
                c(SIX, SPADE), c(SIX, CLUB), c(NINE, SPADE), c(NINE, CLUB), c(JACK, SPADE), c(KING, CLUB), c(TWO, HEART));
        assertFalse(CardRules.hasInstantWin(plain, true));
    }
}
