/*
 * Runs under Robolectric against the real application object. Two tests build an ImageLoaderCore
 * and drive its listener through the app's trim and low-memory callbacks, once with the network
 * permission denied and once with it granted. A third test checks what each GridLayoutParams
 * constructor leaves in width, height, bottom margin and row index.
 */
package unnamed;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Xml;
import android.view.ViewGroup;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class LoaderAndLayoutTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void trimsReachTheCachesWithoutNetworkPermission() {
    // Denying the permission makes the core fall back to the no-op observer, which still reports
    // the network as available.
    shadowOf(app).denyPermissions(ACCESS_NETWORK_STATE);
    MemoryCaches caches = new MemoryCaches();
    for (int i = 0; i < 4; i++) {
      caches.strongCache.put(i, "s" + i);
      caches.weakCache.put(i, "w" + i);
    }
    MemoryAndNetworkListener listener = new ImageLoaderCore(app, () -> caches).listener;
    assertTrue(listener.networkObserver instanceof NoopNetworkObserver && listener.networkAvailable);

    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN); // keeps all
    // Keys 0 to 3 are put in order, so 0 and 1 are the older half and only 2 and 3 remain in both
    // caches.
    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW); // drops the older half
    assertEquals(Set.of(2, 3), caches.strongCache.entries.keySet());
    assertEquals(Set.of(2, 3), caches.weakCache.entries.keySet());
    app.onLowMemory(); // clears all
    assertTrue(caches.strongCache.entries.isEmpty() && caches.weakCache.entries.isEmpty());

    // Once the loader is gone, the next callback releases all and trims nothing.
    caches.strongCache.put(9, "s9");
    // Clearing the loader reference makes the listener's next callback set shutdown without
    // trimming, so the entry for 9 survives.
    listener.imageLoader.clear();
    app.onLowMemory();
    assertTrue(listener.shutdown);
    assertEquals(1, caches.strongCache.entries.size());
  }

  @Test
  public void networkAvailabilityIsTrackedWithPermission() {
    shadowOf(app).grantPermissions(ACCESS_NETWORK_STATE);
    ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    // Robolectric's shadow starts with networks of its own, and the test adds internet capability
    // to the first one before the core is built.
    Network net = cm.getAllNetworks()[0]; // the only one with internet
    shadowOf(cm.getNetworkCapabilities(net)).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

    // The supplier returns null, so later memory callbacks find no cache to trim and must still
    // complete.
    MemoryAndNetworkListener listener = new ImageLoaderCore(app, () -> null).listener;
    AndroidNetworkObserver callback = (AndroidNetworkObserver) listener.networkObserver;
    assertTrue(shadowOf(cm).getNetworkCallbacks().contains(callback) && listener.networkAvailable);
    app.onLowMemory(); // no memory cache to trim
    callback.onLost(net);
    assertFalse(listener.networkAvailable);
    callback.onAvailable(net);
    assertTrue(listener.networkAvailable);

    listener.imageLoader.clear();
    app.onLowMemory();
    // Once the loader is gone, one callback is enough for the observer to unregister from the
    // connectivity manager.
    assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
  }

  private static int[] of(GridLayoutParams p) {
    return new int[] {p.width, p.height, p.bottomMargin, p.rowIndex};
  }

  @Test
  public void gridLayoutParamsFourConstructors() throws Exception {
    // Only the width and height constructor leaves rowIndex at -1; the copying constructors give
    // 0.
    assertArrayEquals(new int[] {30, 40, 0, -1}, of(new GridLayoutParams(30, 40)));
    assertArrayEquals(new int[] {5, 6, 0, 0}, of(new GridLayoutParams(new ViewGroup.LayoutParams(5, 6))));
    ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(7, 8);
    margins.setMargins(1, 2, 3, 4);
    // setMargins takes left, top, right and bottom in that order, so the bottom value 4 is the one
    // copied.
    assertArrayEquals(new int[] {7, 8, 4, 0}, of(new GridLayoutParams(margins)));
    // The root of a framework layout: width match_parent, height wrap_content.
    XmlResourceParser parser = app.getResources().getLayout(android.R.layout.simple_list_item_1);
    // The parser starts before the document, so it is advanced to the root element's start tag and
    // the attributes then belong to that element.
    while (parser.next() != XmlPullParser.START_TAG) {}
    assertArrayEquals(new int[] {-1, -2, 0, 0}, of(new GridLayoutParams(app, Xml.asAttributeSet(parser))));
  }
}
