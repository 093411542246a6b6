/**
 * Single-method callback interface; every MenuItem in these screens is built around one.
 */
public interface ActionHandler {

    public abstract void execute();
}
