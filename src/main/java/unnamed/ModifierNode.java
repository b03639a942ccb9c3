/*
 * node starts out as this node itself, and shouldAutoInvalidate returns true unless a subclass
 * overrides it.
 */
package unnamed;

/** A node of a layout node's modifier chain. */
public class ModifierNode {
  public int kindSet;
  // The kinds of this node and of every node after it in the chain.
  public int aggregateChildKindSet;
  public ModifierNode child;
  public ModifierNode node = this;
  public boolean attached;
  public TreeLayoutNode layoutNode;

  public boolean shouldAutoInvalidate() {
    return true;
  }
}
