/*
 * Declares a ModifierElement subtype that adds no members of its own.
 */
package unnamed;

public interface SemanticsElement extends ModifierElement {
}
