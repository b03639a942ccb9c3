/*
 * Checks that EmptyContextProvider gives the shared default context, that parentData returns the
 * node itself, and that a new TimedNode starts with timestamp 0 and the given size.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class NodeExtrasTest {
  @Test public void contextParentDataAndTimestamp() {
    assertSame(DefaultContext.instance, new EmptyContextProvider().getContext());
    ForwardingNode node = new ForwardingNode();
    assertSame(node, node.parentData(new Object()));
    TimedNode timed = new TimedNode(4);
    assertEquals(0, timed.timestamp);
    assertEquals(4, timed.size);
  }
}
