/*
 * Static shared values created once at class initialization: the instance, a MotionSpec built from
 * zeros and 7, and an empty Preset.
 */
package unnamed;

/** Holds shared default instances. */
public final class SharedDefaults {

  public static final SharedDefaults instance = new SharedDefaults();

  public static final MotionSpec defaultOffset = MotionSpecs.create(0.0F, 0.0F, null, 7);

  public static final Preset emptyMeta =
          new Preset();
}
