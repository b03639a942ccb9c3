/*
 * A member-free interface; its implementers are only tagged by it.
 */
package unnamed;

public interface FocusEventListenerNode {
}
