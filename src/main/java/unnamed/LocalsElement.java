/*
 * A ModifierElement subtype with no extra members.
 */
package unnamed;

public interface LocalsElement extends ModifierElement {
}
