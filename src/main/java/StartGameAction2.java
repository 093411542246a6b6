/**
 * Leaves the current table. It clears the room screen's started, ready and in-game flags and its
 * screens, clears the deck, then sends leave-table and rejoin-room requests for the same room.
 */
final class StartGameAction2 implements ActionHandler {

    private TableScreen table;

    StartGameAction2(TableScreen table) {
        this.table = table;
    }

    public void execute() {
        table.started = false;
        table.ready = false;
        table.inGame = false;
        table.clearCommands();
        table.slideIn();
        Display2.showStatus("Đang rời bàn");
        DeckManager.getInstance().reset();
        NetworkClient.getInstance().leaveTable(table.room, table.table);
        NetworkClient.getInstance().joinRoom(table.room);
    }
}
