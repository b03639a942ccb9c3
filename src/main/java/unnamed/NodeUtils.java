/*
 * The require methods cast the node to ModifierNode and call StateErrors.fail when its layout
 * node, or that node's owner, is missing. addChildren and pop treat a NodeVector as a stack for
 * visiting the heads of child layout nodes in order.
 */
package unnamed;

import java.util.List;

public final class NodeUtils {
  /** The layout node stands for the coordinator of every kind. */
  public static TreeLayoutNode requireCoordinator(Object node, int kind) {
    return requireLayoutNode(node);
  }

  public static TreeLayoutNode requireLayoutNode(Object node) {
    TreeLayoutNode layoutNode = ((ModifierNode)node).layoutNode;
    if (layoutNode == null) {
      StateErrors.fail("Node has no layout node");
    }
    return layoutNode;
  }

  public static NodeOwner requireOwner(Object node) {
    NodeOwner owner = requireLayoutNode(node).owner;
    if (owner == null) {
      StateErrors.fail("Node has no owner");
    }
    return owner;
  }

  /** Pushes the head of each child of node's layout node, the last first so the first pops first. */
  public static void addChildren(NodeVector stack, ModifierNode node) {
    List<TreeLayoutNode> children = requireLayoutNode(node).children;
    for (int i = children.size() - 1; i >= 0; i--) {
      // Children A, B and C are pushed as C, B, A, so pop returns A first.
      stack.add(children.get(i).head);
    }
  }

  /** Removes and returns the last node, or null when there is none. */
  public static ModifierNode pop(NodeVector vector) {
    // Removing the last index shifts nothing. A null or empty vector gives null.
    return vector == null || vector.size == 0 ? null : (ModifierNode)vector.removeAt(vector.size - 1);
  }
}
