/**
 * Names of Mậu binh hands shown over each seat while the result is dealt. The server sends them as
 * ids counted from 1: GameTableScreen.applyResult reads special[id - 1] for a whole-hand win and
 * normal[id - 1] for one group of a hand.
 */
final class HandNames {

    /**
     * Whole-hand wins, for a round that ends at once (all hands shown together).
     */
    static String[] special = {
        "Rồng cuốn", "Sảnh rồng", "Đồng màu", "Lục phé bôn", "Ba thùng", "Ba sảnh"
    };

    /**
     * One group, weakest first. Id 1, the plain high card, is never shown.
     */
    static String[] normal = {
        "Mậu thầu", "Đôi", "Thú", "Sám", "Sảnh", "Thùng", "Cù lũ", "Tứ quý", "Thùng phá sảnh"
    };
}
