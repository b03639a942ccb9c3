/*
 * invalidateMeasurement looks up the node's layout node, failing when there is none, and
 * invalidates that layout node's measurements.
 */
package unnamed;

/** A context, and the measurement invalidation shared by measuring nodes. */
public class ContextSupport {
  public static void invalidateMeasurement(MeasuringNode node) {
    NodeUtils.requireLayoutNode(node).invalidateMeasurements();
  }
}
