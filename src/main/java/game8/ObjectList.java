/*
 * Wraps a Vector as an index-checked list. For an out-of-range index, get returns null, and set,
 * removeAt and insertAt do nothing. add, indexOf and remove(Object) go straight to the Vector.
 */
package game8;

import java.util.Vector;

public final class ObjectList {
    private Vector items = new Vector();

    /**
     * The string argument is ignored, and both constructors give an empty list.
     */
    public ObjectList(String s) {
    }

    public ObjectList() {
    }

    public final void add(Object obj) {
        items.addElement(obj);
    }

    public final int size() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public final Object get(int i) {
        if (i <= -1 || i >= items.size()) {
            return null;
        }
        return items.elementAt(i);
    }

    public final void set(Object obj, int i) {
        if (i <= -1 || i >= items.size()) {
            return;
        }
        items.setElementAt(obj, i);
    }

    public final int indexOf(Object obj) {
        return items.indexOf(obj);
    }

    public final void removeAt(int i) {
        if (i <= -1 || i >= items.size()) {
            return;
        }
        items.removeElementAt(i);
    }

    /** By index: callers pass int indexes, which would otherwise box into remove(Object). */
    public final void remove(int i) {
        removeAt(i);
    }

    public final void remove(Object obj) {
        items.removeElement(obj);
    }

    public final void clear() {
        items.removeAllElements();
    }

    /**
     * Unlike the other checks, an index equal to size is allowed here, which appends at the end.
     */
    public final void insertAt(Object obj, int i) {
        // Out-of-range inserts are ignored.
        if (i <= -1 || i > items.size()) {
            return;
        }
        items.insertElementAt(obj, i);
    }
}
