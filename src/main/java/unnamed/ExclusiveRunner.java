/*
 * Holds a pending reference and a mutex. runExclusive wraps the block in a RunnerTask with the
 * runner, passes it to CoroutineScopes.run with the completion, and returns that call's result.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ExclusiveRunner {
    public final AtomicReference pending = new AtomicReference<>(null);

    public final MutexLock lock = new MutexLock();

    public static Object runExclusive(ExclusiveRunner runner, final Callback block, Completion completion) {
        return CoroutineScopes.run(new RunnerTask(runner, block, null), completion);
    }
}
