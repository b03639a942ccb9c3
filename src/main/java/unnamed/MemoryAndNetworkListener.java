/*
 * Component callbacks that hold the image loader only weakly. Each callback first checks whether
 * the loader is still reachable and calls release when it is not. release unregisters the
 * callbacks, shuts down the network observer and clears the reference, all at most once because of
 * the shutdown flag. ensureNetworkObserver creates the observer lazily and reads its initial
 * online state. Every method synchronizes on this instance, so these fields change under one lock.
 */
package unnamed;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Process;

import java.lang.ref.WeakReference;

/**
 * Component callbacks for a weakly held {@link ImageLoaderCore}: passes memory trims on to its
 * {@link MemoryCaches} and keeps track of network availability.
 */
public final class MemoryAndNetworkListener implements ComponentCallbacks2 {
  public final WeakReference<ImageLoaderCore> imageLoader;
  public Context appContext;
  public NetworkObserver networkObserver;
  /**
   * This is true until an observer exists and reports its own state.
   */
  public boolean networkAvailable;
  /**
   * This makes release a no-op after its first run.
   */
  public boolean shutdown;

  public MemoryAndNetworkListener(ImageLoaderCore imageLoader) {
    this.imageLoader = new WeakReference<>(imageLoader);
    this.networkAvailable = true;
  }

  public final synchronized void ensureNetworkObserver() {
    ImageLoaderCore loader = this.imageLoader.get();
    if (loader != null) {
      // The observer is created only once. Later calls leave it and networkAvailable unchanged.
      if (this.networkObserver == null) {
        Context context = loader.context;
        ConnectivityManager connectivityManager =
                context.getSystemService(ConnectivityManager.class);
        NetworkObserver connectivityObserver;
        // Falls back to a no-op observer when there is no ConnectivityManager, when
        // ACCESS_NETWORK_STATE is not granted, or when creating the observer throws.
        if (connectivityManager == null
                || context.checkPermission("android.permission.ACCESS_NETWORK_STATE", Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
          connectivityObserver = new NoopNetworkObserver();
        } else {
          try {
            connectivityObserver = new AndroidNetworkObserver(connectivityManager, this);
          } catch (Exception e) {
            connectivityObserver = new NoopNetworkObserver();
          }
        }

        this.networkObserver = connectivityObserver;
        // The initial value comes from the new observer, including the no-op fallback.
        this.networkAvailable = connectivityObserver.isOnline();
      }

    } else {
      release();
    }
  }

  public final synchronized void release() {
    if (!this.shutdown) {
      this.shutdown = true;
      Context context = this.appContext;
      // If appContext was never set, unregistering is skipped.
      if (context != null) {
        context.unregisterComponentCallbacks(this);
      }
      NetworkObserver connectivityObserver = this.networkObserver;
      if (connectivityObserver != null) {
        connectivityObserver.shutdown();
      }
      // Once cleared, later callbacks take the release branch, which then returns at once.
      imageLoader.clear();
    }
  }

  @Override
  public synchronized void onConfigurationChanged(Configuration newConfig) {
    // A configuration change is used only to detect a loader that is gone.
    ImageLoaderCore loader = this.imageLoader.get();
    if (loader == null) {
      release();
    }
  }

  @Override
  public synchronized void onLowMemory() {
    // Low memory is treated as the strongest trim level, TRIM_MEMORY_COMPLETE.
    onTrimMemory(TRIM_MEMORY_COMPLETE);
  }

  @Override
  public synchronized void onTrimMemory(int level) {
    ImageLoaderCore loader = this.imageLoader.get();
    if (loader != null) {
      // When the cache value is null, nothing is trimmed.
      MemoryCaches memoryCaches = (MemoryCaches) loader.memoryCache.getValue();
      if (memoryCaches != null) {
        memoryCaches.strongCache.trimMemory(level);
        memoryCaches.weakCache.trimMemory(level);
      }
    } else {
      release();
    }
  }
}
