/*
 * An IndexedNode with a mutable timestamp. The size is passed straight to the superclass.
 */
package unnamed;

public class TimedNode extends IndexedNode {
   public long timestamp;

   public TimedNode(int size) {
      super(size);
   }
}
