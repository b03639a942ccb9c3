package unnamed;

/** Maps float values in both directions between two systems. */
public interface FloatMapper {
  float toValue(float normalizedValue);

  /**
   * Works in the opposite direction to toValue, mapping a value into the normalized system.
   */
  float toNormalized(float value);
}
