/*
 * Checks DampedSpring against a numeric integration of the spring equation at under-, critically
 * and over-damped ratios. It then checks the shared default spring and the defaults MotionSpecs
 * fills in.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SpringTest {

  @Test
  public void dampedSpringFollowsItsEquationInEachRegime() {
    for (float ratio : new float[] {0.3f, 1f, 2.5f}) {
      DampedSpring spring = new DampedSpring();
      spring.target = 10f;
      spring.naturalFrequency = 0.002; // per microsecond
      spring.dampingRatio = ratio;
      // Steps x'' = -w^2 (x - 10) - 2 r w x' from x 12, v -0.003 through 800 microseconds.
      double x = 12, v = -0.003, w = spring.naturalFrequency;
      // 80000 semi-implicit Euler steps of 0.01 microseconds cover the 800 microseconds passed
      // below as 800_000, so that argument counts thousandths of a microsecond.
      for (int i = 0; i < 80000; i++) {
        v += (-w * w * (x - 10) - 2 * ratio * w * v) * 0.01;
        x += v * 0.01;
      }
      long packed = spring.packedPositionVelocity(12f, -0.003f, 800_000);
      // Position sits in the high 32 bits and velocity in the low 32, each stored as float bits.
      assertEquals(x, Float.intBitsToFloat((int) (packed >>> 32)), 1e-3);
      assertEquals(v, Float.intBitsToFloat((int) packed), 1e-6);
    }
  }

  @Test
  public void sharedDefaultSpringAndEmptyPreset() {
    MotionSpec spec = SharedDefaults.defaultOffset;
    assertArrayEquals(new float[] {1f, 1500f}, new float[] {spec.dampingRatio, spec.stiffness}, 0f);
    assertNull(spec.threshold);
    assertNotNull(SharedDefaults.emptyMeta);
    // Only the arguments whose bits are set take their defaults.
    spec = MotionSpecs.create(0.5f, 200f, 0.1f, 2);
    assertArrayEquals(new float[] {0.5f, 1500f}, new float[] {spec.dampingRatio, spec.stiffness}, 0f);
    assertEquals(0.1f, spec.threshold);
  }
}
