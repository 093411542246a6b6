/**
 * One labelled command: a soft key, a dialog key or a row of the pop-up menu. Pressing it runs its
 * action.
 */
public class MenuItem {

    public String label;
    public ActionHandler action;

    public MenuItem(String label, ActionHandler action) {
        this.label = label;
        this.action = action;
    }
}
