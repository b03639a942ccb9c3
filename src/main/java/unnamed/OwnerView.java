/*
 * scheduleCallbacks ignores its node and only sets callbacksScheduled. The registry and the focus
 * state are created with the owner and never replaced.
 */
package unnamed;

/** The owner of a tree of layout nodes: its pending callbacks and its focus. */
public final class OwnerView implements NodeOwner {
  public final CallbackRegistry callbackRegistry = new CallbackRegistry();
  public final FocusOwnerState focusOwner = new FocusOwnerState();
  public boolean callbacksScheduled;

  public void scheduleCallbacks(Object node) {
    callbacksScheduled = true;
  }

  public FocusOwnerState getFocusOwner() {
    return focusOwner;
  }
}
