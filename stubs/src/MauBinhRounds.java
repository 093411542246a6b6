/*
 * Stand-in for the game's real server: the rounds of Mậu binh, HOLLA (game 1) at one table.
 * start deals thirteen cards to every seated player (20). Each player sets them 3/5/5 and sends
 * them back (client 21: b room, b table, 13 × b card, front 0-2, middle 3-7, back 8-12); the table
 * hears who has arranged (21). When everyone has arranged, or the time is up (the dealt order
 * stands for a hand not sent), the result goes out (51) and the money moves:
 * - a hand with a whole-hand win (HandNames.special, ids from 1: Rồng cuốn, Sảnh rồng, Đồng màu,
 *   Lục phé bôn, Ba thùng, Ba sảnh) ends the round at once: it collects SPECIAL_UNITS × bet from
 *   every other hand without one or with a weaker one (51 in its second layout);
 * - otherwise every two hands compare front, middle and back (HandNames.normal ids from 1: Mậu
 *   thầu ... Thùng phá sảnh); each group won takes one bet from the other hand, a hand that wins
 *   all three from another takes three bets more, sent as the bonus (52, "Sập 3 chi"). A hand
 *   whose groups do not rise from front to back is fouled ("Lủng") and loses every group to every
 *   hand that is not; a player who leaves in the round counts as fouled.
 * Client 56 (the owner's seat count, 2 to 4) caps the seats of the table until it empties.
 * Cards are Tiến lên codes: value / 4 is 0 = '3' ... 11 = 'A', 12 = '2'; value % 4 the suit
 * ♠ ♣ ♦ ♥. Here a 2 ranks lowest and A highest; A-2-3-4-5 is the lowest straight.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class MauBinhRounds implements GameRules {

    /** Seconds to arrange a hand (the byte sent in 20 and 62); tests shorten it. */
    static volatile int arrangeSeconds = 60;
    /** How long past the arranging time the server waits for a client's own time-out submit. */
    static final long GRACE_MILLIS = 5000;
    /** Bets a whole-hand win collects, by its HandNames.special id (index 0 unused). */
    static final int[] SPECIAL_UNITS = { 0, 24, 12, 6, 3, 3, 3 };
    /** For tests: the next deal takes these 52 cards (13 per seated player, in seat order). */
    static volatile byte[] nextDeck;

    /** The table's own state: the seat cap and the round being played (null between rounds). */
    private int seatLimit;
    private Round round;

    /** One round: who was dealt (by seat), their hands and who has arranged. */
    static final class Round {
        final Account[] players;
        final byte[][] hands;
        final boolean[] arranged;
        final boolean[] forfeited;
        final int bet;
        final long started;
        final long deadline;

        Round(int seats, int bet, long now) {
            players = new Account[seats];
            hands = new byte[seats][];
            arranged = new boolean[seats];
            forfeited = new boolean[seats];
            this.bet = bet;
            started = now;
            deadline = now + arrangeSeconds * 1000L + GRACE_MILLIS;
        }
    }

    public void start(Table t) {
        t.playing = true;
        byte[] deck = nextDeck;
        nextDeck = null;
        if (deck == null || deck.length < 13 * t.seats.length) {
            deck = GameRules.shuffledDeck();
        }
        Round r = new Round(t.seats.length, t.bet, System.currentTimeMillis());
        int k = 0;
        for (int s = 0; s < t.seats.length; s++) {
            Account a = t.seats[s];
            if (a == null) {
                continue;
            }
            byte[] hand = new byte[13];
            System.arraycopy(deck, 13 * k++, hand, 0, 13);
            r.players[s] = a;
            r.hands[s] = hand;
        }
        round = r;
        for (int s = 0; s < t.seats.length; s++) {
            if (r.players[s] != null) {
                t.sendTo(r.players[s], 20, new Bytes().b(t.room).b(t.table).b(arrangeSeconds).raw(r.hands[s]).i(r.players[s].id).done());
            }
        }
    }

    public boolean handle(Table t, Account from, int code, DataInputStream in) throws IOException {
        if (code == 56) {
            in.readByte();
            in.readByte();
            setSeats(t, from, in.readByte());
            return true;
        }
        if (code != 21) {
            return false;
        }
        in.readByte();
        in.readByte();
        byte[] cards = new byte[13];
        in.readFully(cards);
        Round r = round;
        int s = t.seatOf(from);
        if (r == null || s < 0 || r.players[s] != from || r.arranged[s] || !sameCards(cards, r.hands[s])) {
            return true;
        }
        r.hands[s] = cards;
        r.arranged[s] = true;
        t.broadcast(21, new Bytes().b(t.room).b(t.table).i(from.id).done());
        finishIfDone(t);
        return true;
    }

    public void tick(Table t, long nowMillis) {
        Round r = round;
        if (r != null && nowMillis > r.deadline) {
            // the hands not sent stand as dealt
            for (int s = 0; s < r.arranged.length; s++) {
                r.arranged[s] = true;
            }
            finish(t);
        }
    }

    public void left(Table t, Account who) {
        Round r = round;
        int s = t.leftSeat;
        if (r != null && s >= 0 && s < r.players.length && r.players[s] == who) {
            r.forfeited[s] = true;
            r.arranged[s] = true;
            finishIfDone(t);
        }
        if (t.seatedCount() == 0) {
            seatLimit = 0;
        }
    }

    public void joined(Table t, Account who) {
        Round r = round;
        if (r != null) {
            long left = (r.started + arrangeSeconds * 1000L - System.currentTimeMillis()) / 1000L;
            t.sendTo(who, 62, new Bytes().b(t.room).b(t.table).b((int) Math.max(0, Math.min(127, left))).done());
        }
    }

    /** The seat cap of client 56 (core hook: a join is refused while full). */
    public boolean full(Table t) {
        return seatLimit > 0 && t.seatedCount() >= seatLimit;
    }

    private void setSeats(Table t, Account from, int count) {
        if (t.ownerId != from.id || t.playing || count < 2 || count > t.seats.length) {
            return;
        }
        if (t.seatedCount() > count) {
            t.sendTo(from, 104, new Bytes().utf("Bàn đang có " + t.seatedCount() + " người chơi.").done());
            return;
        }
        seatLimit = count;
        t.sendTo(from, 104, new Bytes().utf("Bàn chơi nhận tối đa " + count + " người.").done());
    }

    private void finishIfDone(Table t) {
        Round r = round;
        if (r == null) {
            return;
        }
        for (int s = 0; s < r.players.length; s++) {
            if (r.players[s] != null && !r.arranged[s]) {
                return;
            }
        }
        finish(t);
    }

    /** Ranks the hands, moves the gold and sends 51 (and 52); the round ends. */
    private void finish(Table t) {
        Round r = round;
        round = null;
        int n = r.players.length;
        int[] special = new int[n];
        boolean anySpecial = false;
        for (int s = 0; s < n; s++) {
            if (r.players[s] != null && !r.forfeited[s]) {
                special[s] = special(r.hands[s]);
                anySpecial |= special[s] > 0;
            }
        }
        int[][] money = new int[n][3];
        int[] bonus = new int[n];
        byte[][] groups = new byte[n][3];
        int[][] values = new int[n][];
        boolean[] fouled = new boolean[n];
        for (int s = 0; s < n; s++) {
            if (r.players[s] != null) {
                values[s] = new int[] { value(r.hands[s], 0, 3), value(r.hands[s], 3, 5), value(r.hands[s], 8, 5) };
                fouled[s] = r.forfeited[s] || values[s][0] > values[s][1] || values[s][1] > values[s][2];
            }
        }
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                if (r.players[i] == null || r.players[j] == null) {
                    continue;
                }
                if (anySpecial) {
                    int winner = stronger(special, i, j);
                    if (winner >= 0) {
                        int loser = winner == i ? j : i;
                        int amount = SPECIAL_UNITS[special[winner]] * r.bet;
                        money[winner][0] += amount;
                        money[loser][0] -= amount;
                    }
                    continue;
                }
                if (fouled[i] && fouled[j]) {
                    continue;
                }
                int wonByI = 0;
                for (int g = 0; g < 3; g++) {
                    int c = fouled[i] ? -1 : fouled[j] ? 1 : compare(values[i][g], values[j][g]);
                    money[i][g] += c * r.bet;
                    money[j][g] -= c * r.bet;
                    groups[i][g] += c;
                    groups[j][g] -= c;
                    wonByI += c;
                }
                if (wonByI == 3 || wonByI == -3) {
                    int c = wonByI / 3;
                    bonus[i] += 3 * c * r.bet;
                    bonus[j] -= 3 * c * r.bet;
                }
            }
        }
        for (int s = 0; s < n; s++) {
            Account a = r.players[s];
            if (a != null) {
                int net = money[s][0] + money[s][1] + money[s][2] + bonus[s];
                a.gold += net;
                a.record(t.game, net > 0);
            }
        }
        t.broadcast(51, result(t, r, anySpecial, special, fouled, values, groups, money, bonus));
        for (int s = 0; s < n; s++) {
            if (bonus[s] != 0 && t.seats[s] != null && t.seats[s] == r.players[s]) {
                t.broadcast(52, new Bytes().b(t.room).b(t.table).i(r.players[s].id).i(bonus[s])
                        .utf(bonus[s] > 0 ? "Sập 3 chi" : "Bị sập 3 chi").done());
            }
        }
        t.endRound();
    }

    /**
     * The body of 51: b room, b table, bool whole-hand layout, then per seat (four) either
     * - whole-hand layout: b -1 for an empty seat; else b 1 (the seat won) or 0, b special id (0
     *   none), the 13 cards only when that id is above 0, i balance;
     * - group layout: bool fouled, then the 13 arranged cards, 3 × b group result (groups won less
     *   groups lost against the others: the sign picks the client's plus or minus chips), 3 × b
     *   group kind (HandNames.normal id), i balance; a seat not in the round sends false, -1.
     *   The balance is the seat's before the round's money: the client adds each group's money
     *   as it shows the group, and the bonus (52);
     * then 4 × 3 × i money per seat and group (front, middle, back; the whole-hand layout uses the
     * first only). A seat counts as in the round while the player dealt there still sits in it.
     */
    private static byte[] result(Table t, Round r, boolean anySpecial, int[] special, boolean[] fouled, int[][] values,
            byte[][] groups, int[][] money, int[] bonus) {
        int n = r.players.length;
        Bytes b = new Bytes().b(t.room).b(t.table).bool(anySpecial);
        boolean[] shown = new boolean[n];
        for (int s = 0; s < n; s++) {
            Account a = t.seats[s];
            shown[s] = a != null && a == r.players[s];
            if (anySpecial) {
                if (a == null) {
                    b.b(-1);
                    continue;
                }
                int net = shown[s] ? money[s][0] : 0;
                b.b(net > 0 ? 1 : 0).b(shown[s] ? special[s] : 0);
                if (shown[s] && special[s] > 0) {
                    b.raw(r.hands[s]);
                }
                b.i(a.gold - net);
            } else if (shown[s]) {
                b.bool(fouled[s]).raw(r.hands[s]).raw(groups[s]);
                for (int g = 0; g < 3; g++) {
                    b.b(values[s][g] >> 20);
                }
                b.i(a.gold - money[s][0] - money[s][1] - money[s][2] - bonus[s]);
            } else {
                b.bool(false).b(-1);
            }
        }
        for (int s = 0; s < n; s++) {
            for (int g = 0; g < 3; g++) {
                b.i(shown[s] && (!anySpecial || g == 0) ? money[s][g] : 0);
            }
        }
        return b.done();
    }

    /** Of two seats with whole-hand wins the smaller id wins; -1 when neither wins. */
    private static int stronger(int[] special, int i, int j) {
        if (special[i] > 0 && (special[j] == 0 || special[i] < special[j])) {
            return i;
        }
        if (special[j] > 0 && (special[i] == 0 || special[j] < special[i])) {
            return j;
        }
        return -1;
    }

    private static int compare(int a, int b) {
        return a > b ? 1 : a < b ? -1 : 0;
    }

    /** Poker rank of a card: 0 = '2' ... 12 = 'A'. */
    static int rank(byte card) {
        return ((card >> 2) + 1) % 13;
    }

    /**
     * The strength of a group of three or five cards, comparable across both sizes: its kind
     * (HandNames.normal id: 1 high card, 2 pair, 3 two pairs, 4 three of a kind, 5 straight, 6
     * flush, 7 full house, 8 four of a kind, 9 straight flush; a group of three has no straight or
     * flush) in the bits from 20 up, below it the ranks (1-13) that break ties, 4 bits each, most
     * telling first: grouped ranks before single ones, a straight by its top card.
     */
    static int value(byte[] hand, int from, int count) {
        int[] perRank = new int[13];
        boolean flush = true;
        for (int k = 0; k < count; k++) {
            perRank[rank(hand[from + k])]++;
            flush &= (hand[from + k] & 3) == (hand[from] & 3);
        }
        int[] order = new int[count];
        int distinct = 0;
        for (int c = 4; c >= 1; c--) {
            for (int rk = 12; rk >= 0; rk--) {
                if (perRank[rk] == c) {
                    order[distinct++] = rk;
                }
            }
        }
        int top = perRank[order[0]];
        int second = distinct > 1 ? perRank[order[1]] : 0;
        int straightTop = -1;
        if (count == 5 && distinct == 5) {
            if (order[0] - order[4] == 4) {
                straightTop = order[0];
            } else if (order[0] == 12 && order[1] == 3) {
                straightTop = 3;
            }
        }
        flush &= count == 5;
        int kind;
        if (straightTop >= 0 && flush) {
            kind = 9;
        } else if (top == 4) {
            kind = 8;
        } else if (top == 3 && second == 2) {
            kind = 7;
        } else if (flush) {
            kind = 6;
        } else if (straightTop >= 0) {
            kind = 5;
        } else if (top == 3) {
            kind = 4;
        } else if (top == 2 && second == 2) {
            kind = 3;
        } else if (top == 2) {
            kind = 2;
        } else {
            kind = 1;
        }
        int tie = 0;
        if (straightTop >= 0) {
            tie = (straightTop + 1) << 16;
        } else {
            for (int i = 0; i < distinct; i++) {
                tie |= (order[i] + 1) << (16 - 4 * i);
            }
        }
        return kind << 20 | tie;
    }

    /** The whole-hand win of an arranged hand: its HandNames.special id, 0 for none. */
    static int special(byte[] hand) {
        int[] perRank = new int[13];
        boolean oneSuit = true;
        boolean oneColour = true;
        for (int k = 0; k < 13; k++) {
            perRank[rank(hand[k])]++;
            oneSuit &= (hand[k] & 3) == (hand[0] & 3);
            oneColour &= (hand[k] & 2) == (hand[0] & 2);
        }
        int distinct = 0;
        int pairs = 0;
        for (int rk = 0; rk < 13; rk++) {
            distinct += perRank[rk] > 0 ? 1 : 0;
            pairs += perRank[rk] / 2;
        }
        int middle = value(hand, 3, 5) >> 20;
        int back = value(hand, 8, 5) >> 20;
        if (oneSuit) {
            return 1;
        }
        if (distinct == 13) {
            return 2;
        }
        if (oneColour) {
            return 3;
        }
        if (pairs == 6) {
            return 4;
        }
        if ((hand[0] & 3) == (hand[1] & 3) && (hand[0] & 3) == (hand[2] & 3) && (middle == 6 || middle == 9)
                && (back == 6 || back == 9)) {
            return 5;
        }
        if (frontStraight(hand) && (middle == 5 || middle == 9) && (back == 5 || back == 9)) {
            return 6;
        }
        return 0;
    }

    /** Three cards of consecutive ranks (A-2-3 too). */
    private static boolean frontStraight(byte[] hand) {
        int[] r = { rank(hand[0]), rank(hand[1]), rank(hand[2]) };
        java.util.Arrays.sort(r);
        return r[0] + 1 == r[1] && r[1] + 1 == r[2] || r[0] == 0 && r[1] == 1 && r[2] == 12;
    }

    private static boolean sameCards(byte[] a, byte[] b) {
        byte[] x = a.clone();
        byte[] y = b.clone();
        java.util.Arrays.sort(x);
        java.util.Arrays.sort(y);
        return java.util.Arrays.equals(x, y);
    }
}
