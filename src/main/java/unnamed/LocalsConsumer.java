/*
 * Has no members and only marks the types that implement it.
 */
package unnamed;

public interface LocalsConsumer {
}
