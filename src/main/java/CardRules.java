import java.util.Vector;

/**
 * Tiến lên combinations on card codes (rank = code / 4 with 0 = '3' ... 11 = 'A', 12 = '2'; suit =
 * code % 4, ♠ ♣ ♦ ♥), so a higher code is a stronger card. detectType names a selection, canBeat
 * says whether a play beats the cards on the table, hasInstantWin checks a dealt hand for a "tới
 * trắng".
 */
public final class CardRules {

    public static final byte SINGLE = 0;
    public static final byte PAIR = 1;
    public static final byte TRIPLE = 2;
    public static final byte STRAIGHT = 3;
    public static final byte FOUR = 4;
    public static final byte PAIRS = 5;

    /** One name per type code, shown when the selection is a combination. */
    public static String[] typeNames = {"Rác", "Đôi", "Sám cô", "Sảnh", "Tứ quý", "Đôi thông"};

    private static final int TWO = 12;

    private CardRules() {
    }

    /** Sorts the codes in place, weakest first. */
    public static void sort(byte[] v) {
        for (int i = 1; i < v.length; i++) {
            byte c = v[i];
            int j = i - 1;
            while (j >= 0 && v[j] > c) {
                v[j + 1] = v[j];
                j--;
            }
            v[j + 1] = c;
        }
    }

    /** The same order as sort, for the cards shown at the end of a round. */
    public static void sortCards(byte[] v) {
        sort(v);
    }

    private static byte[] sorted(byte[] v) {
        byte[] c = new byte[v.length];
        System.arraycopy(v, 0, c, 0, v.length);
        sort(c);
        return c;
    }

    private static int rank(byte code) {
        return code >> 2;
    }

    /**
     * Type code of the cards: SINGLE, PAIR, TRIPLE, FOUR (all one rank), STRAIGHT (three or more
     * consecutive ranks without a 2), PAIRS (three or more pairs of consecutive ranks without a 2),
     * or -1 when they are no combination (an empty selection included).
     */
    public static byte detectType(byte[] cards) {
        int n = cards.length;
        if (n == 0) {
            return -1;
        }
        byte[] v = sorted(cards);
        if (rank(v[0]) == rank(v[n - 1])) {
            switch (n) {
                case 1:
                    return SINGLE;
                case 2:
                    return PAIR;
                case 3:
                    return TRIPLE;
                case 4:
                    return FOUR;
                default:
                    return -1;
            }
        }
        if (rank(v[n - 1]) == TWO) {
            return -1;
        }
        if (n >= 3) {
            boolean straight = true;
            for (int i = 1; i < n; i++) {
                if (rank(v[i]) != rank(v[i - 1]) + 1) {
                    straight = false;
                    break;
                }
            }
            if (straight) {
                return STRAIGHT;
            }
        }
        if (n >= 6 && n % 2 == 0) {
            for (int i = 0; i < n; i += 2) {
                if (rank(v[i]) != rank(v[i + 1]) || (i > 0 && rank(v[i]) != rank(v[i - 1]) + 1)) {
                    return -1;
                }
            }
            return PAIRS;
        }
        return -1;
    }

    /**
     * True when mine beats last: the same type and count with a higher top card, or a cut of a 2
     * (three consecutive pairs beat a single 2; four of a kind beats a single 2, a pair of 2s and
     * three consecutive pairs; four consecutive pairs beat a single 2, a pair of 2s, four of a kind
     * and three consecutive pairs).
     */
    public static boolean canBeat(byte[] mine, byte mineType, byte[] last, byte lastType) {
        if (mineType == -1 || mine.length == 0) {
            return false;
        }
        if (lastType == -1 || last.length == 0) {
            return true;
        }
        byte[] m = sorted(mine);
        byte[] l = sorted(last);
        byte myTop = m[m.length - 1];
        byte lastTop = l[l.length - 1];
        if (mineType == lastType && m.length == l.length) {
            return myTop > lastTop;
        }
        boolean lastTwos = rank(lastTop) == TWO;
        boolean singleTwo = lastType == SINGLE && lastTwos;
        boolean pairOfTwos = lastType == PAIR && lastTwos;
        boolean threePairs = lastType == PAIRS && l.length == 6;
        if (mineType == PAIRS && m.length == 6) {
            return singleTwo;
        }
        if (mineType == FOUR) {
            return singleTwo || pairOfTwos || threePairs;
        }
        if (mineType == PAIRS && m.length >= 8) {
            return singleTwo || pairOfTwos || lastType == FOUR || threePairs;
        }
        return false;
    }

    /**
     * True when the dealt hand (a Vector of Card) wins at once: a dragon straight 3..A, four 2s,
     * six pairs, five consecutive pairs, or in the first game of a table four 3s.
     */
    public static boolean hasInstantWin(Vector hand, boolean firstGame) {
        int[] count = new int[13];
        for (int i = 0; i < hand.size(); i++) {
            byte v = ((Card) hand.elementAt(i)).value;
            if (v >= 0 && rank(v) < 13) {
                count[rank(v)]++;
            }
        }
        if (count[TWO] == 4 || (firstGame && count[0] == 4)) {
            return true;
        }
        boolean dragon = true;
        int pairs = 0;
        int run = 0;
        int longestRun = 0;
        for (int r = 0; r < 13; r++) {
            if (r < TWO && count[r] == 0) {
                dragon = false;
            }
            pairs += count[r] / 2;
            run = (r < TWO && count[r] >= 2) ? run + 1 : 0;
            if (run > longestRun) {
                longestRun = run;
            }
        }
        return dragon || pairs >= 6 || longestRun >= 5;
    }
}
