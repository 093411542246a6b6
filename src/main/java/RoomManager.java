/*
 * Applies the Mậu binh table's server events to GameTableScreen: the table snapshot a joining
 * player receives and a player leaving. GamePacketHandler decodes the packets and calls it; it is
 * the counterpart of TableNetwork (Xì tố) and RoomEventHandler (Tiến lên).
 */
import java.util.Vector;

public final class RoomManager {

    /**
     * Packet 8: sets the table up (room, table, owner, bet and the seats, the owner marked ready),
     * shows it and draws the room and bet lines.
     */
    public static void updateTable(byte room, byte table, int ownerId, int bet, Vector players) {
        Display2.closeDialog();
        Display2.effects.removeAllElements();
        GameTableScreen screen = GameTableScreen.getInstance();
        screen.setupTable(room, table, ownerId, bet, players);
        screen.show();
        screen.drawRoomInfo();
    }

    /**
     * Packet 14: empties the leaver's seat, passes the table to the new owner and clears the ready
     * flags, so the players left confirm again.
     */
    public static void playerLeft(int playerId, int newOwnerId) {
        Display2.alert();
        GameTableScreen screen = GameTableScreen.getInstance();
        screen.resetSeat(playerId);
        screen.setOwner(newOwnerId);
        screen.clearReadyFlags();
    }
}
