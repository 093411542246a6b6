/**
 * Empties the name screen's input text and sets that screen's active flag to false.
 */
final class ClearInputAction implements ActionHandler {

    private NameScreen nameScreen;

    ClearInputAction(NameScreen nameScreen) {
        this.nameScreen = nameScreen;
    }

    public void execute() {
        nameScreen.input.setText("");
        nameScreen.active = false;
    }
}
