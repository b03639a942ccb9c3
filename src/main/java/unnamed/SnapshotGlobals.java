/*
 * Holds what all snapshots share: the lock, the id counter, the open check run before applying,
 * and a pass that works out merges ahead of an apply. WritableSnapshot takes the lock around every
 * read and bump of nextId and around closing. optimisticMerges takes no lock itself. Its map is
 * keyed by the current record object, so mergeChanges reuses a merge only while that same record
 * is still current.
 */
package unnamed;

import java.util.HashMap;

public final class SnapshotGlobals {
  public static final Object lock = new Object();
  /** The next snapshot id to hand out: past every id in use. */
  public static long nextId = 1;

  public static void validateOpen(WritableSnapshot snapshot) {
    if (snapshot.applied || snapshot.disposed) {
      throw new IllegalStateException("Snapshot is not open");
    }
  }

  /** The merges of the applying snapshot's conflicts, keyed by the record seen at nextId. */
  public static HashMap<VersionedRecord, VersionedRecord> optimisticMerges(
      long nextId, WritableSnapshot applying, IdSet nextInvalid) {
    HashMap<VersionedRecord, VersionedRecord> out = new HashMap<>();
    for (StateHolder state : applying.modified.items) {
      // A null conflict means nothing else wrote the state since this snapshot began, so no entry
      // is made.
      VersionedRecord[] r = applying.conflict(state, nextId, nextInvalid);
      VersionedRecord merged = r == null ? null : state.merge(r[1], r[0], r[2]);
      if (merged != null) {
        out.put(r[0], merged);
      }
    }
    return out;
  }
}
