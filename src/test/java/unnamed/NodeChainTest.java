/*
 * Tests NodeChain's per-class kind masks and how invalidation and kind propagation reach a node's
 * layout node, the owner and the focus invalidation manager. The nodes are test subclasses that
 * implement marker interfaces. The layout helper links them into attached chains with their masks
 * filled in before each call. Flags and counters on the layout node, the owner and the focus
 * manager record what each call reached.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;

public class NodeChainTest {
  static class Target extends ModifierNode implements FocusTarget {}
  static class Placed extends ModifierNode implements PlacementAwareNode, LayoutAwareNode {}
  static class Cached extends ModifierNode {}
  static class Measured extends ModifierNode implements MeasuringNode {}
  static class Props extends ModifierNode implements FocusPropertiesProvider {
    Object value;
    public void applyFocusProperties(FocusPropertiesProbe scope) {
      if (value != null) scope.set(value);
    }
  }
  /**
   * Many implements five kinds at once; auto sets what shouldAutoInvalidate answers, and detached
   * counts onDetached calls.
   */
  static class Many extends ModifierNode implements DrawingNode, SemanticsProvider, PositionAwareNode,
      FocusEventListenerNode, DetachAwareNode {
    boolean auto = true;
    int detached;
    public boolean shouldAutoInvalidate() { return auto; }
    public void onDetached() { detached++; }
  }
  static class Elem implements LayoutElement, DrawElement {}
  static class Other implements SemanticsElement, PointerElement, LocalsElement, InteropMarker {}

  final OwnerView owner = new OwnerView();
  /**
   * Every layout built here shares this owner, so focus records build up across each whole test.
   */
  final FocusInvalidationManager focus = owner.focusOwner.invalidationManager;

  // A layout node of this owner with the nodes chained in order, attached, their masks set.
  TreeLayoutNode layout(ModifierNode... nodes) {
    TreeLayoutNode layout = new TreeLayoutNode();
    layout.owner = owner;
    layout.head = nodes[0];
    int aggregate = 0;
    // Walking from the last node back lets aggregate gather the masks of each node and all nodes
    // after it, and lets child point to the next node.
    for (int i = nodes.length - 1; i >= 0; i--) {
      ModifierNode n = nodes[i];
      if (n instanceof DelegatingNode) {
        // Delegates get their own masks and the layout node but are not marked attached.
        for (ModifierNode d = ((DelegatingNode)n).delegate; d != null; d = d.child) {
          d.kindSet = NodeChain.aggregateKindMask(d);
          d.layoutNode = layout;
        }
      }
      aggregate |= n.kindSet = NodeChain.aggregateKindMask(n);
      n.aggregateChildKindSet = aggregate;
      n.child = i + 1 < nodes.length ? nodes[i + 1] : null;
      n.layoutNode = layout;
      n.attached = true;
    }
    return layout;
  }

  @Test public void masksOfNodesAndElementsAreCachedPerClass() {
    assertEquals(65, NodeChain.nodeKindMask(new ForwardingNode()));
    assertEquals(1 | 1024 | 1048576, NodeChain.nodeKindMask(new Target()));
    assertEquals(1 | 128 | 4194304, NodeChain.nodeKindMask(new Placed()));
    assertEquals(1 | 4 | 8 | 256 | 4096 | 2097152, NodeChain.nodeKindMask(new Many()));
    assertEquals(3 | 4, NodeChain.modifierKindMask(new Elem()));
    assertEquals(1 | 8 | 16 | 32 | 524288, NodeChain.modifierKindMask(new Other()));
    assertTrue(NodeChain.kindCache.indexOf(Target.class) >= 0);
    // A mask stored in the cache for a class is returned for that class instead of one built from
    // its interfaces.
    NodeChain.kindCache.set(99, Cached.class);
    assertEquals(99, NodeChain.nodeKindMask(new Cached()));
    Target set = new Target();
    // A node whose own kindSet is set to 5 gets 5 back, not its class mask.
    set.kindSet = 5;
    assertEquals(5, NodeChain.nodeKindMask(set));
    assertTrue(NodeChain.hasInvalidationKinds(4194304));
    assertFalse(NodeChain.hasInvalidationKinds(3));
  }

  @Test public void aggregateMaskTakesEveryDelegate() {
    DelegatingNode inner = new DelegatingNode();
    inner.selfKindSet = 8;
    inner.delegate = new Target();
    DelegatingNode outer = new DelegatingNode();
    outer.selfKindSet = 1;
    outer.delegate = new ForwardingNode();
    outer.delegate.child = inner;
    // The mask follows the delegate's child link into the inner delegating node and its delegate:
    // 1 and 8 come from the self masks, 1 | 64 from ForwardingNode and 1 | 1024 | 1048576 from
    // Target.
    assertEquals(1 | 8 | 64 | 1024 | 1048576, NodeChain.aggregateKindMask(outer));
  }

  @Test public void invalidationReachesLayoutNodeOwnerAndFocus() {
    Many many = new Many();
    TreeLayoutNode layout = layout(many);
    NodeChain.autoInvalidate(many);
    assertTrue(layout.layerInvalidated && layout.semanticsInvalidated && !owner.callbacksScheduled);
    assertEquals(new HashSet<>(Arrays.asList(many)), focus.focusEventNodes);
    assertEquals(1, focus.scheduled);
    assertEquals(0, layout.positionObserverCount);
    assertEquals(0, many.detached);

    // Calling twice with phase 1 raises the position observer count to 2, but the layout node is
    // queued with the owner only once.
    NodeChain.propagateKinds(many, -1, 1);
    NodeChain.propagateKinds(many, -1, 1);
    assertEquals(2, layout.positionObserverCount);
    assertTrue(owner.callbacksScheduled);
    assertEquals(1, owner.callbackRegistry.pending.items.size);
    assertEquals(layout, owner.callbackRegistry.pending.items.items[0]);
    assertEquals(1, focus.scheduled);
    // Phase 2 lowers the count by one and runs onDetached.
    NodeChain.propagateKinds(many, -1, 2);
    assertEquals(1, layout.positionObserverCount);
    assertEquals(1, many.detached);

    Many off = new Many();
    off.auto = false;
    TreeLayoutNode idle = layout(off);
    // When shouldAutoInvalidate returns false, autoInvalidate leaves the layer alone.
    NodeChain.autoInvalidate(off);
    assertFalse(idle.layerInvalidated);

    Measured measured = new Measured();
    Placed placed = new Placed();
    ForwardingNode data = new ForwardingNode();
    layout = layout(measured, placed, data);
    layout.layoutDelegate.lookaheadDelegate = new LookaheadDelegate();
    NodeChain.propagateKinds(measured, -1, 2);
    NodeChain.propagateKinds(placed, -1, 2);
    // Phase 2 on the measuring and placement nodes invalidates measurement and layer but not
    // layout. autoInvalidate on the placement and ForwardingNode nodes then invalidates layout and
    // marks parent data dirty on both delegates.
    assertTrue(layout.measurementsInvalidated && layout.layerInvalidated && !layout.layoutInvalidated);
    NodeChain.autoInvalidate(placed);
    NodeChain.autoInvalidate(data);
    assertTrue(layout.layoutInvalidated);
    assertTrue(layout.layoutDelegate.measurePassDelegate.parentDataDirty);
    assertTrue(layout.layoutDelegate.lookaheadDelegate.parentDataDirty);
  }

  @Test public void delegatingNodeSplitsKinds() {
    Many self = new Many();
    DelegatingNode node = new DelegatingNode();
    node.selfKindSet = 4;
    node.delegate = self;
    TreeLayoutNode layout = layout(node);
    // With mask 4 | 8 and phase 0, only the semantics flag changes and the layer flag stays false.
    NodeChain.propagateKinds(node, 4 | 8, 0);
    assertTrue(layout.semanticsInvalidated);
    assertFalse(layout.layerInvalidated);
  }

  @Test public void focusPropertiesInvalidateTheFirstTargetsBelow() {
    Props props = new Props();
    TreeLayoutNode root = layout(props);
    Target t1 = new Target(), t2 = new Target(), a = new Target(), b = new Target(), t3 = new Target();
    DelegatingNode both = new DelegatingNode();
    both.delegate = a;
    a.child = new ModifierNode();
    a.child.child = b;
    ModifierNode plain = new ModifierNode();
    TreeLayoutNode grand = layout(plain);
    grand.children.add(layout(t3));
    root.children.addAll(Arrays.asList(layout(new ModifierNode(), t1, t2), layout(both), grand));

    // Props sets nothing while value is null, so no focus target is scheduled.
    NodeChain.autoInvalidate(props);
    assertEquals(0, focus.scheduled);
    props.value = true;
    NodeChain.autoInvalidate(props);
    // t2 is skipped because t1 comes first in its chain. a and b both lie in the delegate chain of
    // one node. t3 is found through a layout node that has no target of its own.
    assertEquals(new HashSet<>(Arrays.asList(t1, a, b, t3)), focus.focusTargets);
    assertEquals(4, focus.scheduled);

    props.attached = false;
    try {
      // Once the node is marked detached, propagateKinds throws IllegalStateException.
      NodeChain.propagateKinds(props, 2048, 1);
      fail();
    } catch (IllegalStateException expected) {
    }
  }

  @Test(expected = IllegalStateException.class)
  public void autoInvalidateNeedsAttachedNode() {
    NodeChain.autoInvalidate(new Target());
  }
}
