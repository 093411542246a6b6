/**
 * "Xem thành tích" in the room-list menu: asks the server for the local player's record.
 */
final class AchievementScreen implements ActionHandler {

    public final void execute() {
        Display2.showStatus("Đang lấy thông tin");
        NetworkClient.getInstance().requestAchievements();
    }
}
