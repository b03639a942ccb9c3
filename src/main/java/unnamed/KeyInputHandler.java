/*
 * Carries no methods; types implement it only as a tag.
 */
package unnamed;

public interface KeyInputHandler {
}
