/*
 * Abstract base giving subclasses shared counters, an item list and a scratch field.
 */
package unnamed;

public abstract class BaseWidget {
    public int total;
    public int mode;
    public ItemList records = new ItemList();
    protected EncodedField scratch = new EncodedField();
    protected int count;
}
