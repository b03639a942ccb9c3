/*
 * Holds the list of pending layout nodes that an owner keeps.
 */
package unnamed;

public final class CallbackRegistry {
  public final PendingList pending = new PendingList();
}
