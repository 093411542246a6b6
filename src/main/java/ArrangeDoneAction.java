/**
 * "Sắp bài xong": ends arrange mode, as key 2 does.
 */
final class ArrangeDoneAction implements ActionHandler {

    private GameTable table;

    ArrangeDoneAction(GameTable table) {
        this.table = table;
    }

    public final void execute() {
        this.table.selectedIndex = -1;
    }
}
