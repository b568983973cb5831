/*
 * Wraps a Vector so that get, set, removeAt and insert ignore an index outside range and get
 * returns null for one. A stored null and a bad index therefore look the same to get.
 */
package game.ui;

import java.util.Vector;

/**
 * Vector wrapper with bounds-checked access.
 */
public final class ObjectList {

    private Vector items = new Vector();

    public ObjectList(String name) { }

    public ObjectList() { }

    public final void add(Object obj) {
        items.addElement(obj);
    }

    public final int size() {
        // Reports zero when there is no backing vector.
        if (items == null) return 0;
        return items.size();
    }

    public final Object get(int index) {
        if (index > -1 && index < items.size()) {
            return items.elementAt(index);
        }
        return null;
    }

    public final void set(Object obj, int index) {
        if (index > -1 && index < items.size()) {
            items.setElementAt(obj, index);
        }
    }

    public final int indexOf(Object obj) {
        return items.indexOf(obj);
    }

    public final void removeAt(int index) {
        if (index > -1 && index < items.size()) {
            items.removeElementAt(index);
        }
    }

    public final void remove(Object obj) {
        // Removes only the first element equal to obj.
        items.removeElement(obj);
    }

    public final void clear() {
        items.removeAllElements();
    }

    /**
     * Inserts at the index; an index outside 0..size is ignored.
     */
    public final void insert(Object obj, int index) {
        if (index > -1 && index <= items.size()) {
            items.insertElementAt(obj, index);
        }
    }

}
