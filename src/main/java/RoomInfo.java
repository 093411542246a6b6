/**
 * The server's notice that a player won a Tiến lên round outright ("Tới trắng"): the winner and an
 * optional text for the winner's bubble (null for none).
 */
public final class RoomInfo {

    public int playerId;
    public String text;
}
