package unnamed;

/** Observes nothing and reports the network as available. */
public final class NoopNetworkObserver implements NetworkObserver {

  public NoopNetworkObserver(byte unused) {}

  @Override
  public boolean isOnline() {
    return true;
  }

  @Override
  public void shutdown() {}
}
