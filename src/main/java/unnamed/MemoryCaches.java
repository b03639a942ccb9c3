/*
 * Holds two caches of one kind: one stores values directly, and the other stores them in
 * WeakReferences that the collector may clear. put and trimMemory lock the cache. trimMemory maps
 * a platform trim level to clearing everything, dropping half, or doing nothing.
 */
package unnamed;

import android.content.ComponentCallbacks2;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;

/** The image loader's memory caches: values held strongly, and values held weakly. */
public final class MemoryCaches {
  public final Cache strongCache = new Cache(false);
  public final Cache weakCache = new Cache(true);

  /** Entries in least recently used order, trimmed by memory trim level. */
  public static final class Cache {
    public final boolean weak;
    /**
     * The true flag orders iteration from least to most recently used, so trimming from the front
     * drops the oldest entries.
     */
    public final LinkedHashMap<Object, Object> entries = new LinkedHashMap<>(16, 0.75f, true);

    public Cache(boolean weak) {
      this.weak = weak;
    }

    public synchronized void put(Object key, Object value) {
      entries.put(key, weak ? new WeakReference<>(value) : value);
    }

    /** Clears all from the background level up; drops the older half when running low. */
    public synchronized void trimMemory(int level) {
      if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
        entries.clear();
      } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
          && level < ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
        Iterator<Object> it = entries.values().iterator();
        // Seven entries lose three, because 7 / 2 is 3. Levels below RUNNING_LOW, and levels from
        // UI_HIDDEN up to but not including BACKGROUND, change nothing.
        for (int n = entries.size() / 2; n > 0; n--) {
          it.next();
          it.remove();
        }
      }
    }
  }
}
