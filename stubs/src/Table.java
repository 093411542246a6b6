/*
 * Stand-in for the game's real server: one table of a room, with its seats (4 for games 0 and 1,
 * 5 for game 2, 2 for game 3), owner, bet, password, the running flag and the rules of its game
 * (state is the rules' own per-table object).
 */
public final class Table {

    public final int game, room, table;
    /** The room's tier (0 sơ cấp, 1 trung cấp, 2 cao thủ). */
    public final int tier;
    public final Account[] seats;
    public int ownerId = -1;
    public int bet;
    /** The bet a table gets back when it empties. */
    public final int defaultBet;
    /** "" = no password. */
    public String password = "";
    public boolean playing;
    public GameRules rules;
    public Object state;
    /** The seat of the player who left last, for GameRules.left. */
    public int leftSeat = -1;

    public Table(int game, int room, int table, int tier, int defaultBet) {
        this.game = game;
        this.room = room;
        this.table = table;
        this.tier = tier;
        this.defaultBet = defaultBet;
        this.bet = defaultBet;
        seats = new Account[seatsOf(game)];
        rules = GameRules.forGame(game);
    }

    public static int seatsOf(int game) {
        switch (game) {
        case 2:
            return 5;
        case 3:
            return 2;
        default:
            return 4;
        }
    }

    public void sendTo(Account a, int code, byte[] body) {
        if (a != null && a.session != null) {
            a.session.send(code, body);
        }
    }

    public void broadcast(int code, byte[] body) {
        broadcastExcept(null, code, body);
    }

    public void broadcastExcept(Account except, int code, byte[] body) {
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] != null && seats[i] != except) {
                sendTo(seats[i], code, body);
            }
        }
    }

    /** The seat index of a (of the first empty seat for null), or -1. */
    public int seatOf(Account a) {
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] == a) {
                return i;
            }
        }
        return -1;
    }

    /** The first empty seat, or -1 when the table is full. */
    public int freeSeat() {
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] == null) {
                return i;
            }
        }
        return -1;
    }

    public int seatedCount() {
        int n = 0;
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] != null) {
                n++;
            }
        }
        return n;
    }

    public Account owner() {
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] != null && seats[i].id == ownerId) {
                return seats[i];
            }
        }
        return null;
    }

    /**
     * The round is over: playing false and every ready flag cleared. The clients clear their own
     * flags when a round starts or ends, so no 16 is sent.
     */
    public void endRound() {
        playing = false;
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] != null) {
                seats[i].ready = false;
            }
        }
    }

    /** The table snapshot (8): b room, b table, i ownerId, i bet, then one player record per seat. */
    public byte[] snapshot() {
        Bytes b = new Bytes().b(room).b(table).i(ownerId).i(bet);
        for (int i = 0; i < seats.length; i++) {
            Account a = seats[i];
            if (a == null) {
                b.i(-1);
            } else {
                b.i(a.id).utf(a.name).i(a.gold).s(a.avatar).i(a.score).bool(a.ready);
            }
        }
        return b.done();
    }
}
