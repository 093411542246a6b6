/**
 * An action that counts how often it ran.
 */
final class RecordingAction implements ActionHandler {

    volatile int runs;

    public void execute() {
        runs++;
    }
}
