/*
 * Wraps a Vector so that bad indexes do nothing instead of throwing: get returns null, and set,
 * insertFirst and removeAt ignore the call. The name given to the constructor is not stored.
 */
package game5;

import java.util.Vector;

public final class ObjectList {

	private Vector elements = new Vector();

	public ObjectList(String name) {
	}

	public ObjectList() {
	}

    public final int size() {
		if (this.elements == null) {
            return 0;
        }
        return this.elements.size();
    }

	public final Object get(int index) {
        // A null result can mean either an out-of-range index or a stored null.
        if (index > -1 && index < this.elements.size()) {
            return this.elements.elementAt(index);
		}
        return null;
	}

	/**
	 * Inserts at the index and shifts the later elements up by one.
	 */
	public final void insertFirst(Object element, int index) {
        // Index may equal size, in which case the element is appended.
        if (index > -1 && index <= this.elements.size()) {
            this.elements.insertElementAt(element, index);
		}
	}

	public final void add(Object element) {
        this.elements.addElement(element);
	}

	public final void set(Object element, int index) {
        if (index > -1 && index < this.elements.size()) {
            this.elements.setElementAt(element, index);
		}
	}

	public final int indexOf(Object element) {
        return this.elements.indexOf(element);
	}

	public final void removeAt(int index) {
        if (index > -1 && index < this.elements.size()) {
            this.elements.removeElementAt(index);
        }
    }

	public final void remove(Object element) {
        this.elements.removeElement(element);
	}

	public final void clear() {
        this.elements.removeAllElements();
	}

}
