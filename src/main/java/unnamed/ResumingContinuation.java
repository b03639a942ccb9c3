/*
 * A continuation that stores the resume result, sets the sign bit of resultState, and re-enters
 * the target's call with itself as the continuation.
 */
package unnamed;

public final class ResumingContinuation extends SuspendContinuation {

  public final SuspendingTarget target;
  public SuspendingTarget caller;

  public Object savedState;
  public Object result;
  public int resultState = 0;

  public ResumingContinuation(SuspendingTarget target, final Completion completion) {
    super(completion);
    this.target = target;
  }

  @Override
  public Object invokeSuspend(Object result) {
    this.result = result;
    // Sets only the top bit, keeping any lower bits of resultState.
    this.resultState |= Integer.MIN_VALUE;
    return target.call(null, this);
  }
}
