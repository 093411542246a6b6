/**
 * One SMS top-up package: the SMS text prefix, the label shown and the number the SMS goes to.
 */
public final class ItemInfo {

    public ItemInfo() {
    }

    public String messagePrefix;
    public String name;
    public String destination;
}
