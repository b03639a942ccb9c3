/*
 * Reports a failed apply and carries the snapshot that failed.
 */
package unnamed;

public final class ApplyFailure implements ApplyResult {
  public final WritableSnapshot snapshot;

  public ApplyFailure(WritableSnapshot snapshot) {
    this.snapshot = snapshot;
  }
}
