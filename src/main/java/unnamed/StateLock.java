/*
 * Holds one shared object for callers to synchronize on.
 */
package unnamed;

public final class StateLock {
  public static final Object lock = new Object();
}
