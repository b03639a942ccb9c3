/*
 * An empty interface; ContextSupport.invalidateMeasurement accepts nodes of this type.
 */
package unnamed;

public interface MeasuringNode {
}
