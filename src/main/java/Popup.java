/**
 * A modal layer shown in Display2's dialog slot over the current screen, with its own soft keys.
 */
public abstract class Popup extends BaseScreen {

    /**
     * Takes the popup out of the dialog slot.
     */
    public void hide() {
        if (Display2.currentDialog == this) {
            Display2.currentDialog = null;
        }
    }
}
