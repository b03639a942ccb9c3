/*
 * Reports whether the device is online, and stops observing when shutdown is called.
 */
package unnamed;

public interface NetworkObserver {
  boolean isOnline();

  void shutdown();
}
