/*
 * A ModifierNode that adds a kind set of its own and a delegate node.
 */
package unnamed;

/** A node whose own kinds are selfKindSet; the rest are its delegates', chained by child. */
public final class DelegatingNode extends ModifierNode {
  public int selfKindSet;
  public ModifierNode delegate;
}
