/*
 * Both sets keep insertion order and ignore duplicates. scheduleInvalidation only raises the
 * counter and never touches either set.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/** The focus nodes waiting for invalidation, and how many times it was scheduled. */
public final class FocusInvalidationManager {
  public final Set<FocusTarget> focusTargets = new LinkedHashSet<>();
  public final Set<FocusEventListenerNode> focusEventNodes = new LinkedHashSet<>();
  public int scheduled;

  public void scheduleInvalidation() {
    scheduled++;
  }
}
