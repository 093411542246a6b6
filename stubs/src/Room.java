/*
 * Stand-in for the game's real server: one room of a game, in one of three tiers, with its tables.
 */
public final class Room {

    public final int game, id, tier;
    public final Table[] tables;

    public Room(int game, int id, int tier, int tableCount, int defaultBet) {
        this.game = game;
        this.id = id;
        this.tier = tier;
        tables = new Table[tableCount];
        for (int i = 0; i < tableCount; i++) {
            tables[i] = new Table(game, id, i, tier, defaultBet);
        }
    }

    public int players() {
        int n = 0;
        for (int i = 0; i < tables.length; i++) {
            n += tables[i].seatedCount();
        }
        return n;
    }

    /** Tables with nobody at them. */
    public int freeTables() {
        int n = 0;
        for (int i = 0; i < tables.length; i++) {
            if (tables[i].seatedCount() == 0) {
                n++;
            }
        }
        return n;
    }

    /** The crowd icon: 0 few players, 1 half full, 2 (nearly) full. */
    public int crowd() {
        int seats = tables.length * Table.seatsOf(game);
        int n = players();
        return n * 3 >= seats * 2 ? 2 : n * 3 >= seats ? 1 : 0;
    }
}
