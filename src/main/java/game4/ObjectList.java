/*
 * Wraps a Vector with index-checked access for the game's object lists.
 */
package game4;

import java.util.Vector;

public final class ObjectList {

   private Vector items;


   public ObjectList(String name) {
      super();
      this.items = new Vector();
   }

   public ObjectList() {
      super();
      this.items = new Vector();
   }

   public final void add(Object element) {
      this.items.addElement(element);
   }

   public final int size() {
      return this.items == null?0:this.items.size();
   }

   /**
    * An out-of-range index returns null rather than throwing, so callers must check the result.
    */
   public final Object get(int index) {
      return index > -1 && index < this.items.size()?this.items.elementAt(index):null;
   }

   /**
    * Indices outside the list are ignored.
    */
   public final void set(Object element, int index) {
      if(index > -1 && index < this.items.size()) {
         this.items.setElementAt(element, index);
      }

   }

   public final int indexOf(Object element) {
      return this.items.indexOf(element);
   }

   /**
    * Indices outside the list are ignored.
    */
   public final void removeAt(int index) {
      if(index > -1 && index < this.items.size()) {
         this.items.removeElementAt(index);
      }

   }

   public final void remove(Object element) {
      this.items.removeElement(element);
   }

   public final void clear() {
      this.items.removeAllElements();
   }

   /**
    * Insertion also accepts an index equal to the size, which appends; other out-of-range indices
    * are ignored.
    */
   public final void insert(Object element, int index) {
      if(index > -1 && index <= this.items.size()) {
         this.items.insertElementAt(element, index);
      }

   }
}
