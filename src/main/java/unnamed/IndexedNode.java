/*
 * Holds one int size, fixed when the node is built.
 */
package unnamed;

public class IndexedNode {
  public final int size;

  public IndexedNode(int size) {
    this.size = size;
  }
}
