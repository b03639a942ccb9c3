/*
 * A ModifierElement subtype that declares nothing further.
 */
package unnamed;

public interface PointerElement extends ModifierElement {
}
