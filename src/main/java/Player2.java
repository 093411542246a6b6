/*
 * Holds one player's profile and table state in public fields that other classes read and write
 * directly. setName keeps a shortened copy of the name, getSelectedCards reads the selected flags
 * of the Card objects in items, and setScore derives the level figures in stats from a score that
 * is kept privately.
 */
import java.util.Vector;

/**
 * Data model for a single player: profile info, balances, cards, and state.
 */
public final class Player2 {

    public String name;
    public String shortName;
    public int id;
    public Vector items;
    /**
     * Six balance slots; GameTableScreen reads and writes the slot at NetworkClient.goldIndex.
     */
    public int[] balances = new int[6];
    private int score;
    public byte status;
    public short avatarId;
    public boolean ready;
    public PlayerStats stats = new PlayerStats();

    public final void setName(String name) {
        this.name = name;
        // Names longer than 7 characters are cut to 6, so "ABCDEFGHI" becomes "ABCDEF", while a
        // 7-character name stays whole.
        if (name.length() > 7) {
            this.shortName = name.substring(0, 6);
        } else {
            this.shortName = name;
        }

    }

    /**
     * Returns the selected values sorted by CardRules.sort; with no selection the array is empty.
     */
    public final byte[] getSelectedCards() {
        Vector selected = new Vector();

        int i;
        for (i = 0; i < this.items.size(); i++) {
            Card card = (Card) this.items.elementAt(i);
            if (card.selected) {
                selected.addElement(card);
            }
        }

        byte[] values = new byte[selected.size()];

        for (i = 0; i < selected.size(); i++) {
            Card card = (Card) selected.elementAt(i);
            values[i] = card.value;
        }

        CardRules.sort(values);
        return values;
    }

    public final void setScore(int score) {
        this.score = score;
        int level = 1;
        int remainder;
        // each level costs level * 100 points
        while (true) {
            remainder = score;
            int left = score - level * 100;
            // Level n costs n × 100 points. For 250, level 1 takes 100, leaving 150, which is less
            // than 200, so the level is 2, the cap 200 and the progress 150 × 100 / 200 = 75.
            if (left < 0) {
                break;
            }
            level++;
            score = left;
        }

        this.stats.level = level;
        this.stats.levelCap = level * 100;
        this.stats.levelProgress = remainder * 100 / this.stats.levelCap;
    }

    public final int getScore() {
        return this.score;
    }
}
