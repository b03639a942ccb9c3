/*
 * requireCoordinator ignores its kind argument, so this call invalidates the layer of the node's
 * layout node.
 */
package unnamed;

public final class DrawInvalidation {
  /** Draws the node again: its layer is invalidated. */
  public static void invalidateDraw(DrawingNode node) {
    NodeUtils.requireCoordinator(node, 4).invalidateLayer();
  }
}
