/**
 * A key of the caro table (ContextRef): READY asks for the opposite ready state, MENU opens the
 * table menu, CHAT opens the message board and LEAVE leaves the table for the room's table list.
 */
final class CaroTableAction implements ActionHandler {

	static final int READY = 0;
	static final int MENU = 1;
	static final int CHAT = 2;
	static final int LEAVE = 3;

	private ContextRef table;
	private final int key;

	CaroTableAction(ContextRef table, int key) {
		this.table = table;
		this.key = key;
	}

	public final void execute() {
		switch (key) {
		case READY:
			table.toggleReady();
			break;
		case MENU:
			table.openMenu();
			break;
		case CHAT:
			Display2.messages.open(table);
			break;
		default:
			table.leave();
		}
	}
}
