/**
 * "Bạn bè" in the room-list menu: asks for the friend list, which FriendPanel shows when it
 * arrives.
 */
final class FriendsScreen implements ActionHandler {

    public final void execute() {
        NetworkClient.getInstance().requestFriendList();
        Display2.showStatus("Lấy danh sách bạn bè..");
    }
}
