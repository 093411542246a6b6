/**
 * Requests the primary list when the panel's listType is 0 and the secondary list otherwise, for
 * the panel's current page, and shows the same progress text in both cases.
 */
final class FetchListAction implements ActionHandler {

    private FriendPanel panel;

    FetchListAction(FriendPanel panel) {
        this.panel = panel;
    }

    public void execute() {
        if (panel.listType == NetworkClient.LIST_FRIENDS) {
            NetworkClient.getInstance().requestFriendPage(panel.page);
            Display2.showStatus("Lấy danh sách..");
        } else {
            NetworkClient.getInstance().requestTopPage(panel.page);
            Display2.showStatus("Lấy danh sách..");
        }
    }
}
