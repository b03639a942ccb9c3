/*
 * Stores the three spring values exactly as given; MotionSpecs.create fills in defaults before
 * building one.
 */
package unnamed;

/** A spring's motion: damping ratio, stiffness and visibility threshold (null for none). */
public final class MotionSpec {
  public final float dampingRatio;
  public final float stiffness;
  public final Object threshold;

  public MotionSpec(float dampingRatio, float stiffness, Object threshold) {
    this.dampingRatio = dampingRatio;
    this.stiffness = stiffness;
    this.threshold = threshold;
  }
}
