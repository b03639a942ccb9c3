/*
 * Wraps a callback so that it runs under its runner's lock, with the runner's pending slot naming
 * this task while it runs. CoroutinesTest shows that afterwards the slot is empty and the lock is
 * free, even when the block throws.
 */
package unnamed;

/** Runs a block while holding its runner's lock, as the runner's pending task meanwhile. */
public final class RunnerTask implements Callback {
  public final ExclusiveRunner runner;
  public final Callback block;
  public final Completion completion;

  public RunnerTask(ExclusiveRunner runner, Callback block, Completion completion) {
    this.runner = runner;
    this.block = block;
    this.completion = completion;
  }

  @Override
  public Object invoke(Object arg) {
    // The lock is taken before the try, so the finally never unlocks a lock this thread does not
    // hold.
    runner.lock.lock();
    runner.pending.set(this);
    try {
      return block.invoke(arg);
    } finally {
      // compareAndSet clears the slot only if it still names this task, so a task put there
      // meanwhile is kept.
      runner.pending.compareAndSet(this, null);
      runner.lock.unlock();
    }
  }
}
