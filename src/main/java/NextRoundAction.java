/**
 * The "Tiếp tục" key shown while the Mậu binh result is being dealt: each press deals the next
 * group of every hand (GameTableScreen.dealNextGroup).
 */
final class NextRoundAction implements ActionHandler {

    private TableScreen table;

    NextRoundAction(TableScreen table) {
        this.table = table;
    }

    public final void execute() {
        ((GameTableScreen) this.table).dealNextGroup();
    }
}
