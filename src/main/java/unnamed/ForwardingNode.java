/*
 * A modifier node that returns itself as parent data, whatever measurable is passed.
 */
package unnamed;

public final class ForwardingNode extends ModifierNode implements ParentDataNode {
  public NodeOwner owner;

  @Override
  public Object parentData(Object measurable) {
    return this;
  }
}
