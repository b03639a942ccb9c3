/*
 * A ListIterator over a backing list with two index conventions chosen by mode. In mode 1, index
 * is the cursor before the next element, as in ListIterator. In mode 0, index is the position of
 * the last returned element, so it starts one below the requested start. Every method converts its
 * arguments and results between these conventions.
 */
package unnamed;

import java.util.List;
import java.util.ListIterator;

public final class ModalListIterator implements ListIterator, MutableMarker {
   public final byte mode;

   public final List list;
   public int index;

   public ModalListIterator(List list, int index, byte mode) {
      super();
      this.mode = mode;
      switch(this.mode) {
      case 1:
         this.list = list;
         this.index = index;
         return;
      default:
         this.list = list;
         // For example, a start of 3 gives index 2, so the first next() returns element 3.
         this.index = index - 1;
         return;
      }
   }

   public void add(Object element) {
      switch(this.mode) {
      case 0:
         // Mode 0 inserts after the current element and moves onto the new one. Otherwise the
         // element is inserted at the cursor, and the cursor moves past it.
         ++this.index;
         this.list.add(this.index, element);
         return;
      default:
         this.list.add(this.index, element);
         ++this.index;
         return;
      }
   }

   public boolean hasNext() {
      switch(this.mode) {
      case 0:
         // In mode 0 the next element is at index + 1, so it exists while index < size - 1.
         if(this.index < this.list.size() - 1) {
            return true;
         }

         return false;
      default:
         if(this.index < this.list.size()) {
            return true;
         }

         return false;
      }
   }

   public boolean hasPrevious() {
      switch(this.mode) {
      case 0:
         // In mode 0 the current element itself is the previous one, so index 0 still counts.
         if(this.index >= 0) {
            return true;
         }

         return false;
      default:
         if(this.index > 0) {
            return true;
         }

         return false;
      }
   }

   public Object next() {
      switch(this.mode) {
      case 0:
         ++this.index;
         // Mode 0 steps forward first and then reads. Otherwise the element at the cursor is read
         // and then the cursor moves.
         return this.list.get(this.index);
      default:
         return this.list.get(this.index++);
      }
   }

   public int nextIndex() {
      switch(this.mode) {
      case 0:
         return this.index + 1;
      default:
         return this.index;
      }
   }

   public Object previous() {
      switch(this.mode) {
      case 0:
         // Returns the current element and steps back one.
         return this.list.get(this.index--);
      default:
         --this.index;
         return this.list.get(this.index);
      }
   }

   public int previousIndex() {
      switch(this.mode) {
      case 0:
         return this.index;
      default:
         return this.index - 1;
      }
   }

   public void remove() {
      switch(this.mode) {
      case 0:
         // Removing the current element and stepping back means the next call to next() returns
         // the element that followed it.
         this.list.remove(this.index);
         --this.index;
         return;
      default:
         // The element removed is the one just before the cursor.
         --this.index;
         this.list.remove(this.index);
         return;
      }
   }

   public void set(Object element) {
      switch(this.mode) {
      case 0:
         this.list.set(this.index, element);
         return;
      default:
         // The element at index - 1 is the one most recently passed by next().
         this.list.set(this.index - 1, element);
         return;
      }
   }
}
