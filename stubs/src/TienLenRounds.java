/*
 * Stand-in for the game's real server: the rounds of Tiến lên (game 0) at one four-seat table.
 * Card codes: rank * 4 + suit, rank 0 = '3' ... 11 = 'A', 12 = '2', suit ♠ ♣ ♦ ♥, so 0 is the 3♠.
 *
 * The owner's start deals thirteen cards to every seated player (20: b room, b table, b turnSecs,
 * 13 x b card, i firstPlayerId, each player its own hand). The first turn goes to the holder of the
 * 3♠ (the lowest card dealt when the 3♠ is not) in the first game of the players at the table, and
 * to the last round's winner afterwards. A play (client 67: b room, b table, the cards) counts only
 * on its player's turn, with cards of its hand that form a combination beating the cards on the
 * table (a cut of 2s included); it goes to everyone (67: i playerId, i nextPlayerId, the cards).
 * A refused play is answered 66 (the text; the turn stays), a play out of turn 104. A pass (client
 * 63, or a turn that runs out) goes to everyone (63: i passerId, i nextPlayerId, bool cleared); a
 * player who passed waits for the next trick, and when all others passed the table is cleared and
 * the last player to play leads (the next player when that one has no cards left). A player out of
 * cards gets the next rank (51: i playerId, b rank, i 0, i scoreDelta). When one player is left with
 * cards the round ends: that player's cards are shown (60), and the bet is settled from the ranks
 * (52 per player whose gold changed): the last pays the first, and with four players the third
 * pays the second, each at most the bet. A claim of "tới trắng" (client 53) is checked on the hand:
 * a winning hand ends the round at once (53: i playerId, utf name of the hand; 60 with the hand;
 * the winner takes the bet from each other player), anything else is refused with 104. A player
 * who leaves mid-round ranks last (its gold is settled all the same); a player who joins mid-round
 * gets 62. The owner's seat count (client 56: b room, b table, b count 2..4) closes the table to
 * more players.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class TienLenRounds implements GameRules {

    /** Seconds of one turn, sent in 20; tests shorten it. */
    static int turnSeconds = 20;
    /** The server waits this much longer than the client, whose own time-out sends the pass. */
    static final long GRACE_MILLIS = 2000L;
    /** The deck of the next deal (52 codes, thirteen per seated player in seat order), then null. */
    static byte[] nextDeck;

    static final int SINGLE = 0, PAIR = 1, TRIPLE = 2, STRAIGHT = 3, FOUR = 4, PAIRS = 5;
    private static final int TWO = 12;

    /** The players of the running round by seat (null = not in it); they stay after leaving. */
    private final Account[] players = new Account[4];
    /** Cards held, by seat and code. */
    private final boolean[][] hands = new boolean[4][52];
    /** Still in the round with cards. */
    private final boolean[] active = new boolean[4];
    /** Passed in this trick. */
    private final boolean[] passed = new boolean[4];
    /** Out of cards, in finishing order, then players who left, latest first. */
    private final Vector finished = new Vector();
    private final Vector leavers = new Vector();
    private int count;
    private byte[] lastPlay = new byte[0];
    private int lastType = -1;
    /** The seat whose play lies on the table, -1 for an empty table. */
    private int lastSeat = -1;
    private int turnSeat = -1;
    private long deadline;
    /** True for the first round of the players now at the table (the 3♠ leads). */
    private boolean firstGame = true;
    private Account lastWinner;
    private int maxPlayers = 4;

    public void start(Table t) {
        t.playing = true;
        byte[] deck = nextDeck;
        nextDeck = null;
        if (deck == null) {
            deck = GameRules.shuffledDeck();
        }
        count = 0;
        finished.removeAllElements();
        leavers.removeAllElements();
        for (int s = 0; s < 4; s++) {
            players[s] = s < t.seats.length ? t.seats[s] : null;
            active[s] = players[s] != null;
            passed[s] = false;
            hands[s] = new boolean[52];
            if (players[s] != null) {
                for (int k = 0; k < 13; k++) {
                    hands[s][deck[count * 13 + k]] = true;
                }
                count++;
            }
        }
        clearTable();
        turnSeat = -1;
        if (!firstGame && lastWinner != null) {
            for (int s = 0; s < 4; s++) {
                if (players[s] == lastWinner) {
                    turnSeat = s;
                }
            }
        }
        if (turnSeat < 0) {
            // the holder of the lowest card dealt: the 3♠ whenever it is dealt
            for (int code = 0; code < 52 && turnSeat < 0; code++) {
                for (int s = 0; s < 4; s++) {
                    if (hands[s][code]) {
                        turnSeat = s;
                    }
                }
            }
        }
        for (int s = 0; s < 4; s++) {
            if (players[s] != null) {
                t.sendTo(players[s], 20, new Bytes().b(t.room).b(t.table).b(turnSeconds).raw(cards(s))
                        .i(players[turnSeat].id).done());
            }
        }
        restartClock();
    }

    public boolean handle(Table t, Account from, int code, DataInputStream in) throws IOException {
        int seat = -1;
        for (int s = 0; s < 4; s++) {
            if (players[s] == from) {
                seat = s;
            }
        }
        switch (code) {
        case 67: {
            in.readByte();
            in.readByte();
            byte[] cards = new byte[in.available()];
            in.readFully(cards);
            play(t, seat, cards);
            return true;
        }
        case 63:
            if (t.playing && seat >= 0 && seat == turnSeat) {
                pass(t, seat);
            }
            return true;
        case 53:
            claim(t, seat);
            return true;
        case 56: {
            in.readByte();
            in.readByte();
            int n = in.readByte();
            if (from.id == t.ownerId && n >= 2 && n <= 4) {
                maxPlayers = n;
                notice(t, from, "Bàn chơi đã đặt cho " + n + " người.");
            }
            return true;
        }
        default:
            return false;
        }
    }

    public void tick(Table t, long nowMillis) {
        if (t.playing && turnSeat >= 0 && deadline != 0L && nowMillis > deadline) {
            pass(t, turnSeat);
        }
    }

    public void left(Table t, Account who) {
        firstGame = true;
        if (t.seatedCount() == 0) {
            maxPlayers = 4;
            lastWinner = null;
        }
        int seat = -1;
        for (int s = 0; s < 4; s++) {
            if (players[s] == who) {
                seat = s;
            }
        }
        if (!t.playing || seat < 0 || !active[seat]) {
            return;
        }
        active[seat] = false;
        leavers.insertElementAt(who, 0);
        if (activeCount() <= 1) {
            finish(t);
        } else if (seat == turnSeat) {
            moveOn(t, seat, who.id);
        }
    }

    public void joined(Table t, Account who) {
        firstGame = true;
        if (t.playing) {
            t.sendTo(who, 62, new Bytes().b(t.room).b(t.table).b(turnSeconds).done());
        }
    }

    /** The owner's seat count: no one joins beyond it. */
    public boolean full(Table t) {
        return t.seatedCount() >= maxPlayers;
    }

    // ---- the turn ----

    private void play(Table t, int seat, byte[] cards) {
        if (!t.playing || seat < 0 || !active[seat]) {
            return;
        }
        if (seat != turnSeat) {
            notice(t, players[seat], "Chưa tới lượt bạn.");
            return;
        }
        boolean[] seen = new boolean[52];
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] < 0 || cards[i] >= 52 || seen[cards[i]] || !hands[seat][cards[i]]) {
                refuse(t, seat, "Bạn không có những lá bài này.");
                return;
            }
            seen[cards[i]] = true;
        }
        byte[] sorted = sorted(cards);
        int type = typeOf(sorted);
        if (type < 0) {
            refuse(t, seat, "Những lá bài này không thành bộ.");
            return;
        }
        if (lastSeat >= 0 && !beats(sorted, type, lastPlay, lastType)) {
            refuse(t, seat, "Không cùng loại hoặc nhỏ hơn bài đang trên bàn.");
            return;
        }
        for (int i = 0; i < sorted.length; i++) {
            hands[seat][sorted[i]] = false;
        }
        lastPlay = sorted;
        lastType = type;
        lastSeat = seat;
        Account player = players[seat];
        boolean out = cardCount(seat) == 0;
        if (out) {
            active[seat] = false;
            finished.addElement(player);
        }
        if (activeCount() <= 1) {
            t.broadcast(67, new Bytes().b(t.room).b(t.table).i(player.id).i(-1).raw(sorted).done());
            rank(t, player);
            finish(t);
            return;
        }
        turnSeat = nextWaiting(seat);
        t.broadcast(67, new Bytes().b(t.room).b(t.table).i(player.id).i(players[turnSeat].id).raw(sorted).done());
        if (out) {
            rank(t, player);
        }
        restartClock();
    }

    /** The player at seat passes (or its time ran out). */
    private void pass(Table t, int seat) {
        if (lastSeat >= 0) {
            passed[seat] = true;
        }
        moveOn(t, seat, players[seat].id);
    }

    /**
     * The turn leaves seat (a pass, a time-out or a player who left): to the next player who has
     * not passed, or, when all others passed, a cleared table led by the last player to play.
     */
    private void moveOn(Table t, int seat, int actorId) {
        boolean cleared = false;
        if (lastSeat < 0) {
            turnSeat = nextActive(seat);
        } else {
            int next = nextWaiting(seat);
            if (next < 0 || next == lastSeat) {
                cleared = true;
                turnSeat = active[lastSeat] ? lastSeat : nextActive(lastSeat);
                clearTable();
            } else {
                turnSeat = next;
            }
        }
        t.broadcast(63, new Bytes().b(t.room).b(t.table).i(actorId).i(players[turnSeat].id).bool(cleared).done());
        restartClock();
    }

    private void clearTable() {
        lastPlay = new byte[0];
        lastType = -1;
        lastSeat = -1;
        for (int s = 0; s < 4; s++) {
            passed[s] = false;
        }
    }

    /** The next seat after seat still in the round with cards, or -1. */
    private int nextActive(int seat) {
        for (int i = 1; i <= 4; i++) {
            int s = (seat + i) % 4;
            if (active[s]) {
                return s;
            }
        }
        return -1;
    }

    /** The next seat after seat with cards that has not passed in this trick, or -1. */
    private int nextWaiting(int seat) {
        for (int i = 1; i <= 4; i++) {
            int s = (seat + i) % 4;
            if (active[s] && !passed[s]) {
                return s;
            }
        }
        return -1;
    }

    private void restartClock() {
        deadline = System.currentTimeMillis() + turnSeconds * 1000L + GRACE_MILLIS;
    }

    // ---- ranks and the end of the round ----

    /** Announces the rank of a player who just ran out of cards. */
    private void rank(Table t, Account player) {
        int r = finished.indexOf(player);
        player.score += count - 1 - r;
        t.broadcast(51, new Bytes().b(t.room).b(t.table).i(player.id).b(r).i(0).i(count - 1 - r).done());
    }

    /** One player (or none) has cards left: rank, show the cards, settle, end the round. */
    private void finish(Table t) {
        int shown = -1;
        for (int s = 0; s < 4; s++) {
            if (active[s]) {
                active[s] = false;
                finished.addElement(players[s]);
                shown = s;
                if (t.seatOf(players[s]) >= 0) {
                    rank(t, players[s]);
                }
            }
        }
        Vector order = new Vector();
        for (int i = 0; i < finished.size(); i++) {
            order.addElement(finished.elementAt(i));
        }
        for (int i = 0; i < leavers.size(); i++) {
            order.addElement(leavers.elementAt(i));
        }
        // the cards of the player left holding them; none when the others went away
        if (shown >= 0 && order.indexOf(players[shown]) > 0) {
            t.broadcast(60, new Bytes().b(t.room).b(t.table).i(players[shown].id).raw(cards(shown)).done());
        } else {
            t.broadcast(60, new Bytes().b(t.room).b(t.table).i(-1).done());
        }
        int[] change = new int[order.size()];
        int n = order.size();
        if (n >= 2) {
            pay(t, order, change, n - 1, 0);
        }
        if (n == 4) {
            pay(t, order, change, 2, 1);
        }
        close(t, order, change, (Account) order.elementAt(0));
    }

    /** The player at order[from] pays the bet (at most its gold) to order[to]. */
    private static void pay(Table t, Vector order, int[] change, int from, int to) {
        Account payer = (Account) order.elementAt(from);
        Account payee = (Account) order.elementAt(to);
        int amount = Math.min(t.bet, Math.max(payer.gold, 0));
        payer.gold -= amount;
        payee.gold += amount;
        change[from] -= amount;
        change[to] += amount;
    }

    /** Tells the seated players their gold change, counts the round and ends it. */
    private void close(Table t, Vector order, int[] change, Account winner) {
        for (int i = 0; i < order.size(); i++) {
            Account a = (Account) order.elementAt(i);
            a.record(t.game, a == winner);
            if (change[i] != 0 && t.seatOf(a) >= 0) {
                t.broadcast(52, new Bytes().b(t.room).b(t.table).i(a.id).i(change[i]).utf(change[i] > 0 ? "Thắng" : "Thua")
                        .done());
            }
        }
        lastWinner = winner;
        firstGame = false;
        turnSeat = -1;
        deadline = 0L;
        for (int s = 0; s < 4; s++) {
            active[s] = false;
        }
        t.endRound();
    }

    // ---- tới trắng ----

    private void claim(Table t, int seat) {
        if (!t.playing || seat < 0 || !active[seat]) {
            return;
        }
        String name = cardCount(seat) == 13 ? instantWin(seat) : null;
        if (name == null) {
            notice(t, players[seat], "Bài của bạn không tới trắng.");
            return;
        }
        Account winner = players[seat];
        t.broadcast(53, new Bytes().b(t.room).b(t.table).i(winner.id).utf(name).done());
        t.broadcast(60, new Bytes().b(t.room).b(t.table).i(winner.id).raw(cards(seat)).done());
        Vector order = new Vector();
        order.addElement(winner);
        for (int s = 0; s < 4; s++) {
            if (players[s] != null && s != seat) {
                order.addElement(players[s]);
            }
        }
        int[] change = new int[order.size()];
        for (int i = 1; i < order.size(); i++) {
            pay(t, order, change, i, 0);
        }
        winner.score += order.size() - 1;
        close(t, order, change, winner);
    }

    /** The name of the hand's "tới trắng", or null. */
    private String instantWin(int seat) {
        int[] perRank = new int[13];
        for (int code = 0; code < 52; code++) {
            if (hands[seat][code]) {
                perRank[code / 4]++;
            }
        }
        if (perRank[TWO] == 4) {
            return "Tứ quý 2";
        }
        if (firstGame && perRank[0] == 4) {
            return "Tứ quý 3";
        }
        boolean dragon = true;
        int pairs = 0;
        int run = 0;
        int longest = 0;
        for (int r = 0; r < 13; r++) {
            if (r < TWO && perRank[r] == 0) {
                dragon = false;
            }
            pairs += perRank[r] / 2;
            run = r < TWO && perRank[r] >= 2 ? run + 1 : 0;
            longest = Math.max(longest, run);
        }
        if (dragon) {
            return "Sảnh rồng";
        }
        if (longest >= 5) {
            return "Năm đôi thông";
        }
        if (pairs >= 6) {
            return "Sáu đôi";
        }
        return null;
    }

    // ---- combinations ----

    /** SINGLE, PAIR, TRIPLE, FOUR, STRAIGHT (3+ ranks in a row, no 2), PAIRS (3+ pairs in a row, no 2) or -1. */
    static int typeOf(byte[] v) {
        int n = v.length;
        if (n == 0) {
            return -1;
        }
        if (v[0] / 4 == v[n - 1] / 4) {
            return n <= 4 ? new int[] { -1, SINGLE, PAIR, TRIPLE, FOUR }[n] : -1;
        }
        if (v[n - 1] / 4 == TWO) {
            return -1;
        }
        boolean straight = n >= 3;
        for (int i = 1; i < n && straight; i++) {
            straight = v[i] / 4 == v[i - 1] / 4 + 1;
        }
        if (straight) {
            return STRAIGHT;
        }
        if (n < 6 || n % 2 != 0) {
            return -1;
        }
        for (int i = 0; i < n; i += 2) {
            if (v[i] / 4 != v[i + 1] / 4 || (i > 0 && v[i] / 4 != v[i - 1] / 4 + 1)) {
                return -1;
            }
        }
        return PAIRS;
    }

    /** Both sorted: the same kind and count with a higher top card, or a cut of 2s. */
    static boolean beats(byte[] mine, int mineType, byte[] last, int lastType) {
        int myTop = mine[mine.length - 1];
        int lastTop = last[last.length - 1];
        if (mineType == lastType && mine.length == last.length) {
            return myTop > lastTop;
        }
        boolean twos = lastTop / 4 == TWO;
        boolean oneTwo = lastType == SINGLE && twos;
        boolean twoTwos = lastType == PAIR && twos;
        boolean threePairs = lastType == PAIRS && last.length == 6;
        if (mineType == PAIRS && mine.length == 6) {
            return oneTwo;
        }
        if (mineType == FOUR) {
            return oneTwo || twoTwos || threePairs;
        }
        if (mineType == PAIRS) {
            return oneTwo || twoTwos || threePairs || lastType == FOUR;
        }
        return false;
    }

    // ---- helpers ----

    private static byte[] sorted(byte[] cards) {
        byte[] v = cards.clone();
        java.util.Arrays.sort(v);
        return v;
    }

    /** The cards of seat, weakest first. */
    private byte[] cards(int seat) {
        byte[] v = new byte[cardCount(seat)];
        int k = 0;
        for (int code = 0; code < 52; code++) {
            if (hands[seat][code]) {
                v[k++] = (byte) code;
            }
        }
        return v;
    }

    private int cardCount(int seat) {
        int n = 0;
        for (int code = 0; code < 52; code++) {
            if (hands[seat][code]) {
                n++;
            }
        }
        return n;
    }

    private int activeCount() {
        int n = 0;
        for (int s = 0; s < 4; s++) {
            if (active[s]) {
                n++;
            }
        }
        return n;
    }

    /** 66: the play is refused and the turn stays with its player. */
    private void refuse(Table t, int seat, String text) {
        t.sendTo(players[seat], 66, new Bytes().b(t.room).b(t.table).utf(text).done());
    }

    private static void notice(Table t, Account to, String text) {
        t.sendTo(to, 104, new Bytes().utf(text).done());
    }
}
