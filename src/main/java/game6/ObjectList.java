/*
 * Wraps a Vector with bounds-checked index access. get returns null for a bad index, while set,
 * removeAt and insertAt do nothing when given one. The other methods pass straight through to the
 * Vector.
 */
package game6;

import java.util.Vector;

   public final class ObjectList {
	   private Vector elements;

	   /**
	    * The name argument is not stored.
	    */
	   public ObjectList(String name) {
	      this.elements = new Vector();
	   }

	   public ObjectList() {
	      this.elements = new Vector();
	   }

	   public final void add(Object element) {
	      this.elements.addElement(element);
	   }

	   public final int size() {
	      // Reports 0 when there is no backing vector.
	      return this.elements == null?0:this.elements.size();
	   }

	   public final Object get(int index) {
	      return index > -1 && index < this.elements.size()?this.elements.elementAt(index):null;
	   }

	   public final void set(Object element, int index) {
	      if(index > -1 && index < this.elements.size()) {
	         this.elements.setElementAt(element, index);
	      }

	   }

	   public final int indexOf(Object element) {
	      return this.elements.indexOf(element);
	   }

	   public final void removeAt(int index) {
	      if(index > -1 && index < this.elements.size()) {
	         this.elements.removeElementAt(index);
	      }

	   }

	   public final void remove(Object element) {
	      this.elements.removeElement(element);
	   }

	   public final void clear() {
	      this.elements.removeAllElements();
	   }

	   public final void insertAt(Object element, int index) {
	      // An index equal to size is accepted, which appends the element at the end.
	      if(index > -1 && index <= this.elements.size()) {
	         this.elements.insertElementAt(element, index);
	      }

	   }
	}
