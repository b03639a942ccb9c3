/*
 * items drops duplicates and keeps insertion order. size is copied from items after each change,
 * so the two stay equal as long as items only changes through add and addAll.
 */
package unnamed;

import java.util.LinkedHashSet;

/** The state objects a snapshot modified. */
public final class ObjectSet {
  public final LinkedHashSet<StateHolder> items = new LinkedHashSet<>();
  public int size;

  public void add(StateHolder state) {
    items.add(state);
    size = items.size();
  }

  public void addAll(ObjectSet other) {
    items.addAll(other.items);
    size = items.size();
  }
}
