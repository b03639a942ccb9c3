/*
 * Checks three coroutine helpers. The first is the cause a cancelled continuation records. The
 * second is how a resuming continuation stores its result and calls its target again. The third is
 * how ExclusiveRunner runs a block under its lock with a RunnerTask pending.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import org.junit.Test;

public class CoroutinesTest {

  @Test
  public void cancelledDefaultCauseNamesTheContinuation() {
    CancellableTask task = new CancellableTask() {
      @Override
      public String toString() {
        return "task#1";
      }
    };
    // With a null cause, a CancellationException is made whose message names the task by its
    // toString, and the third argument lands in handled.
    CancelledContinuation cancelled = new CancelledContinuation(task, null, true);
    assertTrue(cancelled.cause instanceof CancellationException);
    assertEquals("Continuation task#1 was cancelled normally", cancelled.cause.getMessage());
    assertTrue(cancelled.handled);
    Throwable cause = new IllegalStateException();
    // A cause that is given is kept as the same object.
    assertSame(cause, new CancelledContinuation(task, cause, false).cause);
  }

  @Test
  public void resumingStoresTheResultAndCallsTheTargetAgain() {
    List<Object> completed = new ArrayList<>();
    Object[] call = {"arg", null, "done"}; // the target's arg and completion, and its answer
    ResumingContinuation cont = new ResumingContinuation((arg, completion) -> {
      call[0] = arg;
      call[1] = completion;
      return call[2];
    }, completed::add);
    // Starting with 3 in the low bits shows that resumeWith keeps them while setting the sign bit,
    // which gives Integer.MIN_VALUE | 3.
    cont.resultState = 3;
    cont.resumeWith("value");
    assertEquals("value", cont.result);
    assertEquals(Integer.MIN_VALUE | 3, cont.resultState);
    // The target is called with a null arg and the continuation itself as its completion, and its
    // answer reaches the completion list.
    assertArrayEquals(new Object[] {null, cont, "done"}, call);
    assertEquals(List.of("done"), completed);
    // A target that suspends again completes nothing yet.
    call[2] = IntrinsicsKt.getCOROUTINE_SUSPENDED();
    // The result is still stored, but nothing more reaches the completion.
    cont.resumeWith("second");
    assertEquals("second", cont.result);
    assertEquals(1, completed.size());
  }

  @Test
  public void exclusiveBlockRunsHoldingTheLock() {
    ExclusiveRunner runner = new ExclusiveRunner();
    Completion completion = result -> {};
    Object[] seen = new Object[3];
    // runExclusive passes the completion to the block as its argument, as seen[2] shows, and
    // returns the block's result.
    assertEquals("ran", ExclusiveRunner.runExclusive(runner, arg -> {
      seen[0] = runner.lock.isHeldByCurrentThread();
      seen[1] = runner.pending.get();
      seen[2] = arg;
      return "ran";
    }, completion));
    assertEquals(true, seen[0]);
    assertTrue(seen[1] instanceof RunnerTask);
    assertSame(completion, seen[2]);
    // Afterwards the lock is free and pending is back to null.
    assertFalse(runner.lock.isLocked());
    assertNull(runner.pending.get());
    // A failing block still lets go of the lock.
    assertThrows(IllegalStateException.class, () -> ExclusiveRunner.runExclusive(runner, arg -> {
      throw new IllegalStateException();
    }, completion));
    assertFalse(runner.lock.isLocked());
  }
}
