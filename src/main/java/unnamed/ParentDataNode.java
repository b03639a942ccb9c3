/*
 * A node type with one method that returns untyped parent data.
 */
package unnamed;

public interface ParentDataNode {
  /** The parent data this node gives for the measurable. */
  Object parentData(Object measurable);
}
