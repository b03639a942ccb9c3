/*
 * isOnline always answers true and shutdown does nothing; no callbacks are ever registered.
 */
package unnamed;

/** Observes nothing and reports the network as available. */
public final class NoopNetworkObserver implements NetworkObserver {

  @Override
  public boolean isOnline() {
    return true;
  }

  @Override
  public void shutdown() {}
}
