/**
 * "Kick..": lists the other seated players, each bound to the kick request.
 */
final class KickPlayerAction implements ActionHandler {

    private GameTable table;

    KickPlayerAction(GameTable table) {
        this.table = table;
    }

    public final void execute() {
        this.table.showKickMenu();
    }
}
