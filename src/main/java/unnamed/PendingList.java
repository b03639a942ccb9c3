/*
 * Starts with room for 16 nodes; its TreeLayoutNode array accepts only layout nodes.
 */
package unnamed;

/** Layout nodes waiting for their position callbacks. */
public final class PendingList {
  public final NodeVector items = new NodeVector(new TreeLayoutNode[16]);
}
