/**
 * The owner's "Kick.." menu item: lists the other seated players, each kicked by JoinSeatAction.
 */
final class KickAction implements ActionHandler {
    private PokerTable table;

    KickAction(PokerTable table) {
        this.table = table;
    }

    public final void execute() {
        table.showKickMenu();
    }
}
