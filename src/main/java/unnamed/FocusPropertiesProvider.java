/*
 * Implementers write their focus properties through the probe scope they are given.
 */
package unnamed;

public interface FocusPropertiesProvider {
  void applyFocusProperties(FocusPropertiesProbe scope);
}
