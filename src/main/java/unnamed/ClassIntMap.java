/*
 * Finds keys by identity in a linear scan. set overwrites the value of a key already present or
 * appends a new key, doubling both arrays when they are full.
 */
package unnamed;

import java.util.Arrays;

/** A map from class to int; values[indexOf(key)] is the key's value. */
public final class ClassIntMap {
  public Class[] keys = new Class[8];
  public int[] values = new int[8];
  public int size;

  /** The key's index, or -1 when absent. */
  public int indexOf(Class key) {
    for (int i = 0; i < size; i++) {
      if (keys[i] == key) {
        return i;
      }
    }
    return -1;
  }

  public void set(int value, Class key) {
    int i = indexOf(key);
    if (i < 0) {
      if (size == keys.length) {
        // The ninth key grows both arrays from 8 to 16.
        keys = Arrays.copyOf(keys, size * 2);
        values = Arrays.copyOf(values, size * 2);
      }
      keys[i = size++] = key;
    }
    values[i] = value;
  }
}
