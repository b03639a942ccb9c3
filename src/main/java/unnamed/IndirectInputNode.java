/*
 * Declares nothing; it serves only as a type tag.
 */
package unnamed;

public interface IndirectInputNode {
}
