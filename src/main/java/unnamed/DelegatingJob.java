/*
 * A nested writable snapshot whose completion merges its changes into its parent snapshot. The
 * constructor retains the parent's nested count. Either onCancel or a successful tryComplete
 * releases it, guarded by notified so the release happens only once. tryComplete computes
 * optimistic merges outside SnapshotGlobals.lock, then, under the lock, merges and hands over its
 * modified set, ids and pinned ids to the parent.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;

public final class DelegatingJob extends WritableSnapshot {

  /**
   * This is set the first time the parent is released, so releaseNested runs at most once per
   * instance.
   */
  public boolean notified;
  public final WritableSnapshot parent;

  public DelegatingJob(
          final long id,
          final IdSet pool,
          Callback beforeStart,
          Callback afterEnd,
          final WritableSnapshot parent) {
    super(id, pool, beforeStart, afterEnd);

    this.parent = parent;
    parent.retainNested();
  }

  @Override
  public void onCancel() {
    if (!disposed) {
      super.onCancel();
      if (!notified) {
        notified = true;
        parent.releaseNested();
      }
    }
  }

  @Override
  public ApplyResult tryComplete() {
    // Completion fails without touching the parent if the parent has already been applied or
    // disposed.
    if (parent.applied || parent.disposed) {
      return new ApplyFailure(this);
    }

    HashMap optimisticMerges;
    ObjectSet modifiedSet = modified;
    long ownId = snapshotId;
    if (modifiedSet != null) {
      // Optimistic merges are computed before taking the global lock and are passed into
      // mergeChanges under the lock.
      optimisticMerges = SnapshotGlobals.optimisticMerges(parent.getSnapshotId(), this, parent.getInvalid());
    } else {
      optimisticMerges = null;
    }

    synchronized(SnapshotGlobals.lock) {
      SnapshotGlobals.validateOpen(this);
      if (modifiedSet != null && modifiedSet.size != 0) {
        ApplyResult result = mergeChanges(parent.getSnapshotId(), modifiedSet, optimisticMerges, parent.getInvalid());
        // A non-success result is returned as is. Nothing moves to the parent, applied stays
        // false, and the parent is not released.
        if (!result.equals(ApplySuccess.instance)) {
          return result;
        } else {
          ObjectSet parentModified = parent.getModified();
          if (parentModified != null) {
            parentModified.addAll(modifiedSet);
          } else {
            // The parent takes over this set directly, and the local reference is cleared so only
            // the parent holds it.
            parent.setModified(modifiedSet);
            modified = null;
          }
        }
      } else {
        // With no modified objects there is nothing to merge.
        abandon();
      }

      // The parent advances only when its id is lower than this snapshot's id.
      if (Long.compare(parent.getSnapshotId(), ownId) < 0) {
        parent.advance();
      }

      // This snapshot's id and its previous ids are removed from the parent's invalid set and
      // recorded as previous ids of the parent.
      parent.setInvalid(parent.getInvalid().clear(ownId).andNot(previousIds));
      parent.addPreviousId(ownId);

      int id = pinnedId;
      // After this line pinnedId is -1, and the code treats a negative value as no pinned id.
      pinnedId = -1;
      if (id >= 0) {
        // Append this snapshot's pinned id to the parent's.
        int[] parentPinned = parent.previousPinnedIds;
        int length = parentPinned.length;
        // For example, parent pins [4, 7] with id 9 become [4, 7, 9].
        int[] grown = Arrays.copyOf(parentPinned, length + 1);
        grown[length] = id;
        parent.previousPinnedIds = grown;
      }
      parent.addPreviousIds(previousIds);
      int[] pinned = previousPinnedIds;
      if (pinned.length != 0) {
        // Hand the previously pinned ids over to the parent, after its own.
        int[] parentPinned = parent.previousPinnedIds;
        // When the parent has no pinned ids, it receives this array itself. Otherwise it gets a
        // merged copy, for example [4] and [5, 6] become [4, 5, 6].
        if (parentPinned.length != 0) {
          int length = parentPinned.length;
          int extra = pinned.length;
          int[] merged = Arrays.copyOf(parentPinned, length + extra);
          System.arraycopy(pinned, 0, merged, length, extra);
          pinned = merged;
        }
        parent.previousPinnedIds = pinned;
      }
    }

    // applied is set only on the success path.
    applied = true;
    if (!notified) {
      notified = true;
      parent.releaseNested();
    }

    return ApplySuccess.instance;
  }
}
