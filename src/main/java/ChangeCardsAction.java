import java.util.Vector;

/**
 * The "Đổi" key of the Mậu binh table, shown once two hand cards are picked: the two cards trade
 * places. Each Card keeps its slot in the hand and takes the other's value and on-screen position,
 * so both slide back to their slots, where animate clears their selection. Nothing is sent; the
 * whole hand goes out with "Xong".
 */
final class ChangeCardsAction implements ActionHandler {

    private GameTableScreen table;

    ChangeCardsAction(GameTableScreen table) {
        this.table = table;
    }

    public final void execute() {
        Vector hand = this.table.hand;
        Card first = null;
        Card second = null;
        for (int i = 0; i < hand.size(); i++) {
            Card card = (Card) hand.elementAt(i);
            if (card.selected) {
                if (first == null) {
                    first = card;
                } else if (second == null) {
                    second = card;
                }
            }
        }
        if (second == null) {
            return;
        }
        byte value = first.value;
        first.value = second.value;
        second.value = value;
        int x = first.x;
        first.x = second.x;
        second.x = x;
        int y = first.y;
        first.y = second.y;
        second.y = y;
        this.table.centerCommand = null;
    }
}
