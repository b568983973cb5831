/*
 * Wraps a Vector with index-checked access: get returns null, and set, removeAt and insert do
 * nothing, for out-of-range indexes, so callers need no bounds checks.
 */
package game3;

import java.util.Vector;

public final class ObjectList {

    private Vector elements;

    /**
     * The name argument is ignored.
     */
    public ObjectList(String debugName) { elements = new Vector(); }

    public ObjectList() { elements = new Vector(); }

    public final void add(Object item) { elements.addElement(item); }

    public final int size() { return elements == null ? 0 : elements.size(); }

    public final Object get(int index) {
        if (index > -1 && index < elements.size()) return elements.elementAt(index);
        return null;
    }

    public final void set(Object item, int index) {
        if (index > -1 && index < elements.size()) elements.setElementAt(item, index);
    }

    public final int indexOf(Object item) { return elements.indexOf(item); }

    public final void removeAt(int index) {
        if (index > -1 && index < elements.size()) elements.removeElementAt(index);
    }

    public final void remove(Object item) { elements.removeElement(item); }

    public final void clear() { elements.removeAllElements(); }

    /**
     * Index equal to size is allowed and appends at the end.
     */
    public final void insert(Object item, int index) {
        if (index > -1 && index <= elements.size()) elements.insertElementAt(item, index);
    }
}
