/*
 * Owns one FocusInvalidationManager, which is created together with this state.
 */
package unnamed;

public final class FocusOwnerState {
  public final FocusInvalidationManager invalidationManager = new FocusInvalidationManager();
}
