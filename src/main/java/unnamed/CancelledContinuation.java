/*
 * A FailedResult for a cancelled continuation. When no cause is given, it uses a
 * CancellationException that names the continuation. Static initialization resolves the field
 * offset of _resumed$volatile through UnsafeAccess for atomic access to that field.
 */
package unnamed;

import java.util.concurrent.CancellationException;

/**
 * Cancelled continuation. Without a cause, a {@link CancellationException} naming the continuation
 * is used.
 */
public final class CancelledContinuation extends FailedResult {

  private volatile int _resumed$volatile = 0;

  public static final long stateOffset;

  /**
   * The generic cast is erased, so any Throwable, including a checked one, is thrown without being
   * declared.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception)
                  throws T {
    throw (T) exception;
  }

  static {
    try {
      stateOffset =
                      UnsafeAccess.unsafe.objectFieldOffset(CancelledContinuation.class.getDeclaredField("_resumed$volatile"));
    } catch (Throwable ex) {
      // Any failure to find the field surfaces from class initialization as the original
      // exception.
      throw sneakyThrow(ex);
    }
  }

  public CancelledContinuation(
      final CancellableTask continuation,
      final Throwable cause,
      final boolean handled) {
    super(
            cause == null
                    ? new CancellationException("Continuation " + continuation + " was cancelled normally")
                    : cause,
            handled);
  }
}
