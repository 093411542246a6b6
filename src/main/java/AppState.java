/**
 * Lazily created shared holder of the settings ActionContext and a Handler slot.
 */
public final class AppState {

    public ActionContext settings = new ActionContext();
    public Handler handler;

    private static AppState instance;

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }
}
