/*
 * add grows the array to twice its size plus one, so even an empty array can grow. Arrays.copyOf
 * keeps the array's runtime type, so items must fit that type. removeAt shifts later items left
 * and clears the freed slot.
 */
package unnamed;

import java.util.Arrays;

/** A growable array, used as a stack. */
public final class NodeVector {
  public Object[] items;
  public int size;

  public NodeVector(Object[] items) {
    this.items = items;
  }

  public void add(Object item) {
    if (size == items.length) {
      items = Arrays.copyOf(items, size * 2 + 1);
    }
    items[size++] = item;
  }

  public Object removeAt(int index) {
    Object item = items[index];
    System.arraycopy(items, index + 1, items, index, --size - index);
    items[size] = null;
    return item;
  }
}
