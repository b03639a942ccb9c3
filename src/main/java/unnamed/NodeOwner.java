/*
 * A member-free interface for whatever owns a tree of layout nodes.
 */
package unnamed;

public interface NodeOwner {
}
