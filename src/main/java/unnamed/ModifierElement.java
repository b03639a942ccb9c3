/*
 * The base interface of modifier elements; it declares no members.
 */
package unnamed;

public interface ModifierElement {
}
