package unnamed;

/**
 * Plain state holder; all fields are accessed directly, with no accessors.
 */
public abstract class BaseWidget {
    public int posX;
    public int posY;
    public ItemList layoutParams = new ItemList();
    protected EncodedField colors = new EncodedField();
    protected int flags;
}
