/*
 * An empty interface used only to tag the types that implement it.
 */
package unnamed;

public interface InteropMarker {
}
