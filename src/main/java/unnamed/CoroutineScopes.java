/*
 * run only invokes the task with completion and passes the task's return value through.
 */
package unnamed;

public final class CoroutineScopes {

  /** Runs task with completion as its argument and returns the task's result. */
  public static Object run(Callback task, Completion completion) {
    return task.invoke(completion);
  }
}
