/*
 * Extends ModifierElement without adding any members.
 */
package unnamed;

public interface LayoutElement extends ModifierElement {
}
