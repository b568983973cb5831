/*
 * Wraps a Vector and checks indices: reads at a bad index return null, while writes, removals and
 * inserts at a bad index do nothing. Adding, removing by value, searching and clearing go straight
 * to the Vector.
 */
package unnamed;

import java.util.Vector;

public final class ObjectList {
    private Vector items;

    public ObjectList(String listName) {
        items = new Vector();
    }

    public ObjectList() {
        items = new Vector();
    }

    public final void add(Object item) {
        items.addElement(item);
    }

    public final int size() {
        if (items == null)
            return 0;
        else
            return items.size();
    }

    public final Object get(int index) {
        // A negative or too-large index yields null, so callers cannot tell a bad index from a
        // stored null.
        if (index > -1 && index < items.size())
            return items.elementAt(index);
        else
            return null;
    }

    public final void set(Object item, int index) {
        if (index > -1 && index < items.size())
            items.setElementAt(item, index);
    }

    public final int indexOf(Object item) {
        return items.indexOf(item);
    }

    public final void removeAt(int index) {
        if (index > -1 && index < items.size())
            items.removeElementAt(index);
    }

    public final void remove(Object item) {
        items.removeElement(item);
    }

    public final void clear() {
        items.removeAllElements();
    }

    /**
     * Unlike set and removeAt, an index equal to size is accepted and appends the item at the end.
     */
    public final void insert(Object item, int index) {
        // Inserts out of range are ignored.
        if (index > -1 && index <= items.size())
            items.insertElementAt(item, index);
    }
}
