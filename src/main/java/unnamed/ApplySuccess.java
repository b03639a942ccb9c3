/*
 * Reports a successful apply; the private constructor makes instance the only value.
 */
package unnamed;

public final class ApplySuccess implements ApplyResult {
  public static final ApplySuccess instance = new ApplySuccess();

  private ApplySuccess() {}
}
