/**
 * Runs execute on the TextInput it was built with.
 */
final class RunCallback implements ActionHandler {

	private TextInput target;

	RunCallback(TextInput target) {
		this.target = target;
	}

	public final void execute() {
		target.execute();
	}
}
