/**
 * Passes the action to its owner's closeConfirmation method.
 */
final class ReturnToMenuCallback implements ActionHandler {

	private ChargeScreen owner;

	ReturnToMenuCallback(ChargeScreen owner) {
		this.owner = owner;
	}

	public final void execute() {
		owner.closeConfirmation();
	}
}
