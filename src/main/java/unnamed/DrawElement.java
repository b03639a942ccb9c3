/*
 * A ModifierElement subtype that adds no members of its own.
 */
package unnamed;

public interface DrawElement extends ModifierElement {
}
