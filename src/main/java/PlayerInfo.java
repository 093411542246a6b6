/**
 * Plain data holder for a player's profile: full name, ID-card number, address, gender (1 male,
 * 2 female, 0 not given) and birth year. The texts start empty, so the profile screen can paint
 * before the profile reply fills them.
 */
public final class PlayerInfo {

    public PlayerInfo() {
    }

    public String fullName = "";
    public String idNumber = "";
    public String address = "";
    public byte gender;
    public short birthYear;
}
