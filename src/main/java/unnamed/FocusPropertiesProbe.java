/*
 * result is static, so every scope shares one value, and each call to set overwrites the previous
 * one.
 */
package unnamed;

/** The scope a focus properties provider writes to; result holds the last property set. */
public final class FocusPropertiesProbe {
  public static Object result;
  public static final FocusPropertiesProbe scope = new FocusPropertiesProbe();

  public void set(Object property) {
    result = property;
  }
}
