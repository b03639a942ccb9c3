/*
 * With defaults set to 3, damping becomes 1 and stiffness becomes 1500, while the given threshold
 * is kept. With defaults set to 0, every argument is used as passed.
 */
package unnamed;

public final class MotionSpecs {

  /**
   * Builds a spring spec. Each set bit of defaults (1, 2, 4) takes the default of dampingRatio
   * (1, no bounce), stiffness (1500, medium) or threshold (null) instead.
   */
  public static MotionSpec create(float dampingRatio, float stiffness, Object threshold, int defaults) {
    return new MotionSpec(
        (defaults & 1) != 0 ? 1f : dampingRatio,
        (defaults & 2) != 0 ? 1500f : stiffness,
        (defaults & 4) != 0 ? null : threshold);
  }
}
