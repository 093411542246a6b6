/**
 * Asks the room screen to open its player menu.
 */
final class RefreshAction2 implements ActionHandler {

    private TableScreen room;

    RefreshAction2(TableScreen roomScreen) {
        room = roomScreen;
    }

    public void execute() {
        room.showPlayerMenu();
    }
}
