package unnamed;

import java.util.Vector;

/**
 * The list the decoders, queues and song lists keep their items in: a Vector under the names the callers use.
 */
public class ItemList {
    /**
     * Each Vector call locks on its own; a size check and a later get are not one step.
     */
    private Vector items = new Vector();

    public int size() {
        return items.size();
    }

    public Object get(int index) {
        return items.elementAt(index);
    }

    public void add(Object item) {
        items.addElement(item);
    }

    public void insert(int index, Object item) {
        items.insertElementAt(item, index);
    }

    public void set(int index, Object item) {
        items.setElementAt(item, index);
    }

    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    public boolean contains(Object item) {
        return items.contains(item);
    }

    public boolean remove(Object item) {
        return items.removeElement(item);
    }

    public void removeAt(int index) {
        items.removeElementAt(index);
    }

    public void clear() {
        items.removeAllElements();
    }

    /**
     * The array must hold at least size() elements or copyInto throws.
     */
    public void toArray(Object[] array) {
        items.copyInto(array);
    }
}
