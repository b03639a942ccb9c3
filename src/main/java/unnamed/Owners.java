/*
 * ownerOf returns the layout node's owner field as it is, which may be null.
 */
package unnamed;

public final class Owners {
  public static NodeOwner ownerOf(TreeLayoutNode layoutNode) {
    return layoutNode.owner;
  }
}
