/*
 * Tracks whether any network offers internet and stores the answer in listener.networkAvailable.
 * The constructor registers this object for networks with the internet capability, so onAvailable
 * and onLost arrive from then on, and shutdown unregisters it. isOnline ignores the stored flag
 * and scans every network on each call.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

/** A registered network callback that keeps the listener's networkAvailable current. */
public final class AndroidNetworkObserver extends ConnectivityManager.NetworkCallback
    implements NetworkObserver {
  public final ConnectivityManager cm;
  public final MemoryAndNetworkListener listener;

  public AndroidNetworkObserver(ConnectivityManager cm, MemoryAndNetworkListener listener) {
    this.cm = cm;
    this.listener = listener;
    NetworkRequest request =
        new NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build();
    cm.registerNetworkCallback(request, this);
  }

  @Override
  public boolean isOnline() {
    for (Network network : cm.getAllNetworks()) {
      if (hasInternet(network)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void shutdown() {
    cm.unregisterNetworkCallback(this);
  }

  @Override
  public void onAvailable(Network network) {
    update(network, true);
  }

  @Override
  public void onLost(Network network) {
    update(network, false);
  }

  /** Online when the changed network now is, or any other network has internet. */
  private void update(Network changed, boolean online) {
    for (Network network : cm.getAllNetworks()) {
      // The changed network is left out of the scan, so a lost network that is still listed cannot
      // count. Losing one network while another has internet still gives true.
      online |= !network.equals(changed) && hasInternet(network);
    }
    listener.networkAvailable = online;
  }

  private boolean hasInternet(Network network) {
    NetworkCapabilities caps = cm.getNetworkCapabilities(network);
    return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
  }
}
