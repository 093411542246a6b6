/**
 * Plain data holder for three public strings: text, name and url.
 */
public final class ItemInfo {

    public ItemInfo() {
    }

    public String text;
    public String name;
    public String url;
}
