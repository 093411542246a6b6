/*
 * Stand-in for the game's real server: the matches of Caro (game 3) at one two-seat table. A match
 * starts (20) as soon as both seated players are ready and can pay the bet; the first turn goes to
 * each seat in turn from match to match. A move (client 21: b room, b table, b row, b col) counts
 * only on its player's turn on an empty cell and goes to both (21). A claimed win (client 22: the
 * cell, then four fixed bytes) is checked on this board: five in a row ends the match with the
 * result items (27), then the winning move (22), in this order so that the notice each client keeps
 * is 22's "<name> đã chiến thắng" rather than 27's "Bạn thắng"; otherwise it is a plain move. A
 * turn that runs out loses (23, then the money as items, 37). A draw offer (client 24 true) goes
 * to the opponent (24), whose answer ends the match in a draw (25 to both) or is refused (26 to the
 * proposer). The end of the match's hour (client 25, or this clock) is a draw (25). A player who
 * leaves mid-match loses; the one left gets 14 with its new balance. The winner takes the bet from
 * the loser and scores a point.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class CaroMatches implements GameRules {

    static final int SIZE = 20;
    /** Seconds of one turn, sent in 20; tests shorten it. */
    static int turnSeconds = 30;
    /** Length of a match; at its end the match is a draw. */
    static long matchMillis = 3600000L;
    /** How early a client's "hour is up" (its 25) may come, for clocks that differ. */
    static final long CLOCK_SLACK = 10000L;

    /** The board: -1 empty, otherwise the seat whose stone it is. */
    private final int[][] grid = new int[SIZE][SIZE];
    private int turnSeat;
    private int firstSeat = 1;
    private long deadline;
    private long startMillis;
    /** The player whose draw offer waits for the answer, or null. */
    private Account drawOffer;

    /** Both seated and ready, so the match begins (the core's 20 from the owner also lands here). */
    public void start(Table t) {
        t.playing = true;
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                grid[r][c] = -1;
            }
        }
        firstSeat = 1 - firstSeat;
        turnSeat = firstSeat;
        drawOffer = null;
        startMillis = System.currentTimeMillis();
        deadline = startMillis + turnSeconds * 1000L;
        t.broadcast(20, new Bytes().b(t.room).b(t.table).b(turnSeconds).i(t.seats[turnSeat].id).done());
    }

    public boolean handle(Table t, Account from, int code, DataInputStream in) throws IOException {
        int seat = t.seatOf(from);
        switch (code) {
        case 21:
        case 22: {
            in.readByte();
            in.readByte();
            int row = in.readByte();
            int col = in.readByte();
            if (!t.playing || seat != turnSeat || row < 0 || row >= SIZE || col < 0 || col >= SIZE || grid[row][col] != -1) {
                return true;
            }
            grid[row][col] = seat;
            if (code == 22 && fiveInRow(row, col, seat)) {
                Account loser = t.seats[1 - seat];
                t.broadcast(27, new Bytes().b(t.room).b(t.table).i(loser.id).raw(settle(t, from, loser)).done());
                t.broadcast(22, new Bytes().b(t.room).b(t.table).i(from.id).b(row).b(col).done());
                return true;
            }
            turnSeat = 1 - seat;
            deadline = System.currentTimeMillis() + turnSeconds * 1000L;
            t.broadcast(21, new Bytes().b(t.room).b(t.table).i(from.id).b(row).b(col).i(t.seats[turnSeat].id).done());
            return true;
        }
        case 24: {
            in.readByte();
            in.readByte();
            boolean yes = in.readBoolean();
            if (!t.playing) {
                return true;
            }
            if (drawOffer == null) {
                if (yes) {
                    drawOffer = from;
                    t.broadcastExcept(from, 24, new Bytes().b(t.room).b(t.table).done());
                }
            } else if (drawOffer != from) {
                Account proposer = drawOffer;
                drawOffer = null;
                if (yes) {
                    draw(t);
                } else {
                    t.sendTo(proposer, 26, new Bytes().b(t.room).b(t.table).done());
                }
            }
            return true;
        }
        case 25:
            if (t.playing && System.currentTimeMillis() >= startMillis + matchMillis - CLOCK_SLACK) {
                draw(t);
            }
            return true;
        default:
            return false;
        }
    }

    public void tick(Table t, long nowMillis) {
        if (!t.playing) {
            if (t.seatedCount() == 2 && t.seats[0].ready && t.seats[1].ready && t.seats[0].gold >= t.bet
                    && t.seats[1].gold >= t.bet) {
                start(t);
            }
            return;
        }
        if (nowMillis >= startMillis + matchMillis) {
            draw(t);
        } else if (nowMillis > deadline) {
            Account loser = t.seats[turnSeat];
            t.broadcast(23, new Bytes().b(t.room).b(t.table).i(loser.id).done());
            t.broadcast(37, settle(t, t.seats[1 - turnSeat], loser));
        }
    }

    /**
     * Mid-match the one who leaves loses; each player still seated hears of the leaver with its own
     * balance (14: i leaverId, i gold), which the caro client reads in place of the new owner. The
     * client then clears every ready flag, and so does the table here.
     */
    public void tellLeft(Table t, Account who) {
        for (int i = 0; i < t.seats.length; i++) {
            if (t.playing && t.seats[i] != null) {
                settle(t, t.seats[i], who);
            }
        }
        t.endRound();
        for (int i = 0; i < t.seats.length; i++) {
            t.sendTo(t.seats[i], 14, new Bytes().i(who.id).i(t.seats[i] == null ? 0 : t.seats[i].gold).done());
        }
    }

    /**
     * A kicked player (11) loses a running match too (the money as items, 37); a leaver was
     * settled in tellLeft.
     */
    public void left(Table t, Account who) {
        for (int i = 0; i < t.seats.length; i++) {
            if (t.playing && t.seats[i] != null) {
                t.broadcast(37, settle(t, t.seats[i], who));
            }
        }
    }

    public void joined(Table t, Account who) {
    }

    private void draw(Table t) {
        for (int i = 0; i < t.seats.length; i++) {
            if (t.seats[i] != null) {
                t.seats[i].record(t.game, false);
            }
        }
        t.broadcast(25, new Bytes().b(t.room).b(t.table).done());
        t.endRound();
    }

    /**
     * Ends the match: the loser pays the bet (as much as it has) to the winner, the winner scores a
     * point. Returns the result items (b kind 1 win / -1 loss, i gold change, i score gained,
     * i player id) for 27 or 37.
     */
    private byte[] settle(Table t, Account winner, Account loser) {
        int amount = Math.min(t.bet, Math.max(loser.gold, 0));
        loser.gold -= amount;
        winner.gold += amount;
        winner.score += 1;
        winner.record(t.game, true);
        loser.record(t.game, false);
        t.endRound();
        return new Bytes().b(1).i(amount).i(1).i(winner.id).b(-1).i(-amount).i(0).i(loser.id).done();
    }

    /** True when seat's stone at row, col makes at least five in a row in one of the four lines. */
    boolean fiveInRow(int row, int col, int seat) {
        int[][] lines = { { 0, 1 }, { 1, 0 }, { 1, 1 }, { 1, -1 } };
        for (int d = 0; d < lines.length; d++) {
            int n = 1 + count(row, col, lines[d][0], lines[d][1], seat) + count(row, col, -lines[d][0], -lines[d][1], seat);
            if (n >= 5) {
                return true;
            }
        }
        return false;
    }

    private int count(int row, int col, int dr, int dc, int seat) {
        int n = 0;
        for (int r = row + dr, c = col + dc; r >= 0 && r < SIZE && c >= 0 && c < SIZE && grid[r][c] == seat; r += dr, c += dc) {
            n++;
        }
        return n;
    }
}
