/*
 * Runs one step through invokeSuspend and passes its outcome to the next completion in the chain.
 * A step that answers COROUTINE_SUSPENDED passes nothing on now; its outcome has to come through a
 * later resumeWith.
 */
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

/** A step of a suspended computation whose result goes on to its completion. */
public abstract class SuspendContinuation implements Completion {
  public final Completion completion;

  public SuspendContinuation(Completion completion) {
    this.completion = completion;
  }

  public abstract Object invokeSuspend(Object result);

  /** Passes the step's result on, unless the step suspended again. */
  @Override
  public void resumeWith(Object result) {
    Object outcome = invokeSuspend(result);
    // The comparison is by identity, since COROUTINE_SUSPENDED is a single marker object.
    if (outcome != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      completion.resumeWith(outcome);
    }
  }
}
