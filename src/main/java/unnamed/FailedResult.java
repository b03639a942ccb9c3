/*
 * Holds the cause of the failure and a flag telling whether it was handled.
 */
package unnamed;

/** A result that completed with a failure. */
public class FailedResult {
  public final Throwable cause;
  public final boolean handled;

  public FailedResult(Throwable cause, boolean handled) {
    this.cause = cause;
    this.handled = handled;
  }
}
