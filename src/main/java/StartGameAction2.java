/**
 * Leaves the current table. It clears the room screen's started, ready and in-game flags and its
 * screens, clears the deck, then sends leave-table and rejoin-room requests for the same room.
 */
final class StartGameAction2 implements ActionHandler {

    private TableScreen room;

    StartGameAction2(TableScreen roomScreen) {
        room = roomScreen;
    }

    public void execute() {
        room.started = false;
        room.ready = false;
        room.inGame = false;
        room.clearScreens();
        room.slideIn();
        Display2.showStatus("Đang rời bàn");
        DeckManager.getInstance().reset();
        NetworkClient.getInstance().leaveTable(room.room, room.table);
        NetworkClient.getInstance().joinRoom(room.room);
    }
}
