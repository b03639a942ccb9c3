/*
 * An empty interface that serves only as a type tag.
 */
package unnamed;

public interface PositionAwareNode {
}
