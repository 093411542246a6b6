/**
 * "SMS" in the top-up choice: closes the choice and opens the list of SMS top-up packages.
 */
final class SmsTopUpAction implements ActionHandler {

    SmsTopUpAction(WheelMenuScreen screen) {
    }

    public final void execute() {
        Display2.closeDialog();
        new ChargeScreen().show();
    }
}
