/*
 * A single-method type, so a lambda can implement it, as CoroutinesTest does.
 */
package unnamed;

/** A suspending call: returns its result, or COROUTINE_SUSPENDED to resume completion later. */
public interface SuspendingTarget {
  Object call(Object arg, Completion completion);
}
