/*
 * The constructor builds the listener with this core, points it at the application context,
 * registers it there for component callbacks, and then calls ensureNetworkObserver. appContext
 * must be set before the registration, because the registration goes through it.
 */
package unnamed;

import android.content.Context;

/** The image loader's core: its context, its memory cache and its memory and network listener. */
public final class ImageLoaderCore {
  public final Context context;
  public final ValueHolder memoryCache;
  public final MemoryAndNetworkListener listener;

  public ImageLoaderCore(Context context, ValueHolder memoryCache) {
    this.context = context;
    this.memoryCache = memoryCache;
    listener = new MemoryAndNetworkListener(this);
    listener.appContext = context.getApplicationContext();
    listener.appContext.registerComponentCallbacks(listener);
    listener.ensureNetworkObserver();
  }
}
