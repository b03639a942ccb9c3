/*
 * Declares onDetached for nodes that react to being detached.
 */
package unnamed;

public interface DetachAwareNode {
  void onDetached();
}
