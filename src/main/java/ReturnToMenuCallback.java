/**
 * Passes the action to its owner's returnToMenu method.
 */
final class ReturnToMenuCallback implements ActionHandler {

	private ChargeScreen owner;

	ReturnToMenuCallback(ChargeScreen owner) {
		this.owner = owner;
	}

	public final void execute() {
		owner.returnToMenu();
	}
}
