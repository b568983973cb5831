/*
 * Wraps a Vector and checks indices: get returns null, and set, removeAt and insert do nothing,
 * when an index is out of range. insert also accepts an index equal to size, which appends.
 */
package game11;

import java.util.Vector;

public final class ObjectList {
    private Vector items;

    public ObjectList(String seed) {
        this.items = new Vector();
    }

    public ObjectList() {
        this.items = new Vector();
    }

    public final void add(Object value) {
        items.addElement(value);
    }

    public final int size() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * A null result can mean either an out-of-range index or a stored null.
     */
    public final Object get(int index) {
        if (index <= -1 || index >= items.size()) {
            return null;
        }
        return items.elementAt(index);
    }

    public final void set(Object value, int index) {
        if (index > -1 && index < items.size()) {
            items.setElementAt(value, index);
        }
    }

    public final int indexOf(Object value) {
        return items.indexOf(value);
    }

    public final void removeAt(int index) {
        if (index > -1 && index < items.size()) {
            items.removeElementAt(index);
        }
    }

    public final void remove(Object value) {
        items.removeElement(value);
    }

    public final void clear() {
        items.removeAllElements();
    }

    public final void insert(Object value, int index) {
        if (index > -1 && index <= items.size()) {
            items.insertElementAt(value, index);
        }
    }
}
