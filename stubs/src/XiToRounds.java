/*
 * Stand-in for the game's real server: the hands of Xì tố (game 2, five-card stud with betting)
 * at one five-seat table. The deck is the 32 cards 7..A (code = rank * 4 + suit, rank 0 = '7' ..
 * 7 = 'A', suit 0 ♠, 1 ♣, 2 ♦, 3 ♥; the client paints code + 16 in its Tiến lên numbering).
 *
 * Money: the table bet is the "tẩy", the stack every player brings into a hand: the owner's start
 * takes it from each seated player's gold, and the end of the hand gives each player back what is
 * left of the stack, the winner's stack holding the whole pot. A player who leaves (or is kicked)
 * during the hand folds and loses the rest of the stack to the pot ("Nếu thoát bạn sẽ mất tiền
 * tẩy"). All stacks start equal, so nobody can owe more than an all-in and there are no side pots.
 *
 * A hand: 20 deals each player a hole card and an open card; the best open cards bet first. A bet
 * (client 21: b room, b table, i the player's total in this betting round, 0 = check) on the
 * player's turn calls, raises (above the round's level) or, short of chips, goes all-in; a total
 * below the level counts as a call. Each goes to everyone as 21 (i playerId, i total, 5 × i stacks,
 * i next, -1 when the round is over). A fold (client 49: b room, b table), a turn that runs out
 * (turnSeconds, plus graceMillis for the client's own time-out fold) and a leave go to everyone
 * as 49 (i playerId, i next; a leaver's 49 comes before its 14). A fold counts from anyone still
 * in the hand, even out of turn (the turn then stays); one from a player already out is ignored.
 * When everyone still betting has acted and matched the level, the next open card is dealt (59:
 * 5 × b card, i next, 5 × i stacks), the best open cards betting first; with fewer than two
 * players who can still bet, the streets follow each other every streetMillis. After the fifth
 * card's betting, or when one player is left, 60 ends the hand: 5 × b hole cards (of everyone
 * dealt in, folded or not; the client hides a folded one), i winnerId, 5 × i final stacks, 5 × b
 * score won (WIN_SCORE per beaten player, PLAY_SCORE for the others), 5 × i gold. The winner is
 * the best five-card hand (straight flush, four of a kind, full house, flush, straight, three of
 * a kind, two pair, pair, high card; then the ranks by count and height; then the best card of
 * the deciding rank by its suit, ♥ highest), so there is always exactly one winner.
 * A player who sits down during a hand gets the hand so far (62). Request 56 (b room, b table,
 * b count) lets the owner set the table to 2..5 players between hands.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

public final class XiToRounds implements GameRules {

    static final int SEATS = 5;
    static final int DECK = 32;
    /** Seconds of one turn, sent in 20; tests shorten it. */
    static int turnSeconds = 20;
    /** Time the client gets beyond turnSeconds (its deal animation, its own time-out fold). */
    static long graceMillis = 8000L;
    /** Pause between the streets nobody can bet on. */
    static long streetMillis = 2500L;
    /** Score won by the winner per beaten player, and by everyone else dealt in. */
    static final int WIN_SCORE = 10;
    static final int PLAY_SCORE = 1;
    /** A deck order for the next hand (tests); null shuffles. Seat by seat, five cards each. */
    static int[] stackedDeck;
    private static final Random RANDOM = new Random();

    /** Most players the owner lets sit (56). */
    private int seatLimit = SEATS;

    // The hand: by seat, the accounts dealt in (null: not in this hand).
    private final Account[] in = new Account[SEATS];
    private final boolean[] folded = new boolean[SEATS];
    private final boolean[] acted = new boolean[SEATS];
    private final int[] stack = new int[SEATS];
    /** Put into the pot in the whole hand (with a leaver's forfeited stack). */
    private final int[] total = new int[SEATS];
    /** Put in during this betting round. */
    private final int[] roundBet = new int[SEATS];
    /** [seat][0] the hole card, [seat][1..4] the open cards. */
    private final int[][] cards = new int[SEATS][5];
    /** Cards dealt to each player so far (2..5); 0 when no hand runs. */
    private int street;
    /** The highest roundBet. */
    private int level;
    /** The seat whose turn it is, or -1. */
    private int turn = -1;
    private long deadline;
    /** When the next street nobody can bet on is due, or 0. */
    private long runoutAt;

    public void start(Table t) {
        t.playing = true;
        int[] deck = deck();
        int next = 0;
        for (int s = 0; s < SEATS; s++) {
            in[s] = t.seats[s];
            folded[s] = false;
            acted[s] = false;
            stack[s] = 0;
            total[s] = 0;
            roundBet[s] = 0;
            for (int k = 0; k < 5; k++) {
                cards[s][k] = in[s] == null ? -1 : deck[next++];
            }
            if (in[s] != null) {
                in[s].gold -= t.bet;
                stack[s] = t.bet;
            }
        }
        street = 2;
        level = 0;
        runoutAt = 0;
        int first = bestShowing();
        setTurn(first);
        for (int s = 0; s < SEATS; s++) {
            if (in[s] == null) {
                continue;
            }
            Bytes b = new Bytes().b(t.room).b(t.table).b(turnSeconds);
            for (int k = 0; k < SEATS; k++) {
                b.b(cards[k][1]);
            }
            b.b(cards[s][0]).i(in[first].id);
            stacks(b);
            t.sendTo(in[s], 20, b.i(in[s].gold).done());
        }
    }

    public boolean handle(Table t, Account from, int code, DataInputStream data) throws IOException {
        if (code == 56) {
            data.readByte();
            data.readByte();
            setSeatCount(t, from, data.readByte());
            return true;
        }
        if (code != 21 && code != 49) {
            return false;
        }
        data.readByte();
        data.readByte();
        int s = handSeat(from);
        if (code == 49) {
            if (s >= 0 && !folded[s]) {
                fold(t, s, false);
            }
            return true;
        }
        int amount = data.readInt();
        if (s >= 0 && s == turn) {
            bet(t, s, amount);
        }
        return true;
    }

    public void tick(Table t, long nowMillis) {
        if (street == 0) {
            return;
        }
        if (turn >= 0 && nowMillis > deadline) {
            fold(t, turn, false);
        } else if (turn < 0 && runoutAt > 0 && nowMillis >= runoutAt) {
            runoutAt = 0;
            endStreet(t);
        }
    }

    /** Before the 14 goes out: a player still in the hand folds, so the others' turn is right. */
    public void tellLeft(Table t, Account who) {
        int s = handSeat(who);
        if (s >= 0 && !folded[s]) {
            fold(t, s, true);
        }
        GameRules.super.tellLeft(t, who);
    }

    /** A leave was handled by tellLeft; a kick (11) folds here. */
    public void left(Table t, Account who) {
        int s = handSeat(who);
        if (s >= 0 && !folded[s]) {
            fold(t, s, true);
        }
        if (t.seatedCount() == 0) {
            seatLimit = SEATS;
        }
    }

    public void joined(Table t, Account who) {
        if (street == 0) {
            return;
        }
        Bytes b = new Bytes().b(t.room).b(t.table).b(street - 1);
        for (int s = 0; s < SEATS; s++) {
            for (int k = 1; k < street; k++) {
                b.b(live(s) ? cards[s][k] : -1);
            }
        }
        stacks(b);
        for (int s = 0; s < SEATS; s++) {
            b.i(total[s]);
        }
        t.sendTo(who, 62, b.done());
    }

    /** Seats are refused beyond the owner's seat count. */
    public boolean full(Table t) {
        return t.seatedCount() >= seatLimit;
    }

    private void setSeatCount(Table t, Account from, int count) {
        if (from.id != t.ownerId || t.playing || count < 2 || count > SEATS) {
            return;
        }
        String text;
        if (t.seatedCount() > count) {
            text = "Bàn đang có " + t.seatedCount() + " người, không thể đặt " + count + " người.";
        } else {
            seatLimit = count;
            text = "Bàn chơi đã đặt tối đa " + count + " người.";
        }
        t.sendTo(from, 104, new Bytes().utf(text).done());
    }

    /** A bet on the player's turn: amount is the player's total in this betting round. */
    private void bet(Table t, int s, int amount) {
        int newTotal = Math.max(amount, level);
        int add = newTotal - roundBet[s];
        if (add > stack[s]) {
            add = stack[s];
            newTotal = roundBet[s] + add;
        }
        if (newTotal > level) {
            level = newTotal;
            for (int k = 0; k < SEATS; k++) {
                acted[k] = false;
            }
        }
        stack[s] -= add;
        total[s] += add;
        roundBet[s] = newTotal;
        acted[s] = true;
        int next = nextActor(s);
        setTurn(next);
        Bytes b = new Bytes().b(t.room).b(t.table).i(in[s].id).i(newTotal);
        stacks(b);
        t.broadcast(21, b.i(idAt(next)).done());
        if (next < 0) {
            endStreet(t);
        }
    }

    /**
     * The player at s is out of the hand; a leaver's stack goes to the pot. 49 tells the others who
     * bets next (the turn stays where it was when the folder did not hold it).
     */
    private void fold(Table t, int s, boolean forfeit) {
        folded[s] = true;
        if (forfeit) {
            total[s] += stack[s];
            stack[s] = 0;
        }
        int alive = 0;
        int last = -1;
        for (int k = 0; k < SEATS; k++) {
            if (live(k)) {
                alive++;
                last = k;
            }
        }
        if (alive <= 1) {
            setTurn(-1);
            t.broadcast(49, new Bytes().b(t.room).b(t.table).i(in[s].id).i(-1).done());
            finish(t, last);
            return;
        }
        if (turn == s) {
            setTurn(nextActor(s));
        }
        t.broadcast(49, new Bytes().b(t.room).b(t.table).i(in[s].id).i(idAt(turn)).done());
        if (turn < 0 && runoutAt == 0) {
            endStreet(t);
        }
    }

    /** The betting round is over: the next open card, or the showdown after the fifth. */
    private void endStreet(Table t) {
        if (street >= 5) {
            int best = -1;
            for (int s = 0; s < SEATS; s++) {
                if (live(s) && (best < 0 || value(cards[s], 0, 5) > value(cards[best], 0, 5))) {
                    best = s;
                }
            }
            finish(t, best);
            return;
        }
        street++;
        level = 0;
        int canBet = 0;
        for (int s = 0; s < SEATS; s++) {
            roundBet[s] = 0;
            acted[s] = false;
            if (canAct(s)) {
                canBet++;
            }
        }
        int next = canBet >= 2 ? bestShowing() : -1;
        setTurn(next);
        runoutAt = next < 0 ? System.currentTimeMillis() + streetMillis : 0;
        Bytes b = new Bytes().b(t.room).b(t.table);
        for (int s = 0; s < SEATS; s++) {
            b.b(live(s) ? cards[s][street - 1] : -1);
        }
        b.i(idAt(next));
        stacks(b);
        t.broadcast(59, b.done());
    }

    /** Ends the hand: the pot to the winner's stack, every stack back to its owner's gold. */
    private void finish(Table t, int winner) {
        int pot = 0;
        int dealt = 0;
        for (int s = 0; s < SEATS; s++) {
            pot += total[s];
            if (in[s] != null) {
                dealt++;
            }
        }
        stack[winner] += pot;
        Bytes b = new Bytes().b(t.room).b(t.table);
        for (int s = 0; s < SEATS; s++) {
            b.b(in[s] != null ? cards[s][0] : -1);
        }
        b.i(in[winner].id);
        for (int s = 0; s < SEATS; s++) {
            b.i(seated(t, s) ? stack[s] : 0);
        }
        for (int s = 0; s < SEATS; s++) {
            int score = 0;
            if (seated(t, s)) {
                score = s == winner ? WIN_SCORE * (dealt - 1) : PLAY_SCORE;
                in[s].score += score;
                in[s].gold += stack[s];
                in[s].record(t.game, s == winner);
            }
            b.b(score);
        }
        for (int s = 0; s < SEATS; s++) {
            b.i(t.seats[s] == null ? 0 : t.seats[s].gold);
        }
        street = 0;
        setTurn(-1);
        runoutAt = 0;
        for (int s = 0; s < SEATS; s++) {
            in[s] = null;
        }
        t.broadcast(60, b.done());
        t.endRound();
    }

    /** The next seat after s that still has to act in this betting round, or -1. */
    private int nextActor(int s) {
        for (int k = 1; k <= SEATS; k++) {
            int n = (s + k) % SEATS;
            if (canAct(n) && (!acted[n] || roundBet[n] < level)) {
                return n;
            }
        }
        return -1;
    }

    /** Of the players who can still bet, the one whose open cards rank highest. */
    private int bestShowing() {
        int best = -1;
        for (int s = 0; s < SEATS; s++) {
            if (canAct(s) && (best < 0 || value(cards[s], 1, street - 1) > value(cards[best], 1,
                    street - 1))) {
                best = s;
            }
        }
        return best;
    }

    private void setTurn(int s) {
        turn = s;
        deadline = System.currentTimeMillis() + turnSeconds * 1000L + graceMillis;
    }

    private void stacks(Bytes b) {
        for (int s = 0; s < SEATS; s++) {
            b.i(stack[s]);
        }
    }

    private int handSeat(Account a) {
        for (int s = 0; s < SEATS; s++) {
            if (street > 0 && in[s] == a) {
                return s;
            }
        }
        return -1;
    }

    private boolean live(int s) {
        return in[s] != null && !folded[s];
    }

    private boolean canAct(int s) {
        return live(s) && stack[s] > 0;
    }

    /** The player dealt in at s still sits there. */
    private boolean seated(Table t, int s) {
        return in[s] != null && t.seats[s] == in[s];
    }

    private int idAt(int s) {
        return s < 0 ? -1 : in[s].id;
    }

    private static int[] deck() {
        if (stackedDeck != null) {
            int[] d = stackedDeck;
            stackedDeck = null;
            return d;
        }
        int[] d = new int[DECK];
        for (int i = 0; i < DECK; i++) {
            d[i] = i;
        }
        for (int i = DECK - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            int x = d[i];
            d[i] = d[j];
            d[j] = x;
        }
        return d;
    }

    /**
     * The rank of n cards c[from..from+n-1] as one number, higher is better: the category, then
     * the ranks by how often they occur and how high they are, then the best card of the deciding
     * rank (its suit). A straight or flush needs five cards.
     */
    static long value(int[] c, int from, int n) {
        int[] count = new int[8];
        boolean flush = n == 5;
        for (int i = from; i < from + n; i++) {
            count[c[i] / 4]++;
            if (c[i] % 4 != c[from] % 4) {
                flush = false;
            }
        }
        // ranks ordered by (count, rank), highest first
        int[] order = new int[n];
        int m = 0;
        for (int times = 4; times >= 1; times--) {
            for (int r = 7; r >= 0; r--) {
                if (count[r] == times) {
                    order[m++] = r;
                }
            }
        }
        boolean straight = n == 5 && m == 5 && order[0] - order[4] == 4;
        int top = count[order[0]];
        int category;
        if (straight && flush) {
            category = 8;
        } else if (top == 4) {
            category = 7;
        } else if (top == 3 && m == 2) {
            category = 6;
        } else if (flush) {
            category = 5;
        } else if (straight) {
            category = 4;
        } else if (top == 3) {
            category = 3;
        } else if (top == 2 && count[order[1]] == 2) {
            category = 2;
        } else if (top == 2) {
            category = 1;
        } else {
            category = 0;
        }
        long v = category;
        for (int i = 0; i < 5; i++) {
            v = v * 8 + (i < m ? order[i] : 0);
        }
        int best = 0;
        for (int i = from; i < from + n; i++) {
            if (c[i] / 4 == order[0] && c[i] > best) {
                best = c[i];
            }
        }
        return v * DECK + best;
    }
}
