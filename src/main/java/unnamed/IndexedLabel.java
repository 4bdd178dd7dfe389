package unnamed;

/**
 * A history entry of a list browser: width holds the level, height the focus index to restore,
 * label the name of the list and index the category it came from.
 */
public final class IndexedLabel {
    public int width;
    public int height;
    public String label;
    public int index;

    /**
     * The argument is not used.
     */
    public IndexedLabel(Object owner) {
    }

    /**
     * Sets only index and label; width and height stay 0 until the caller fills them.
     */
    public IndexedLabel(int index, String label) {
        this.index = index;
        this.label = label;
    }
}
