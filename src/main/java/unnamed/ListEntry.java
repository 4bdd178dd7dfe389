/*
 * Base for list entries, holding a size, a spacing that defaults to 0 and a callback listener.
 */
package unnamed;

public abstract class ListEntry {

    public int  width;
    public int  height;
    public int  spacing  = 0;
    private Callback listener;

    public final void setListener(Callback listener) {
        this.listener  = listener;
    }
}
