/*
 * Keeps a state's records as a singly linked chain from first and picks the record that a snapshot
 * may read. By default merge answers null, meaning no merge, so an apply that conflicts fails
 * unless a subclass overrides merge.
 */
package unnamed;

/** A state object: its records, newest first, and how two of them merge. */
public class StateHolder {
  public VersionedRecord first;

  /** The record that joins current and applied, both changed from previous; null: no merge. */
  public VersionedRecord merge(
      VersionedRecord previous, VersionedRecord current, VersionedRecord applied) {
    return null;
  }

  /** The record with the highest id that snapshot id can see (the first such on a tie). */
  public VersionedRecord readable(long id, IdSet invalid) {
    VersionedRecord best = null;
    // Example: a chain of 12, 11, 10 read at id 11 with 11 invalid skips 12 as too new and 11 as
    // invalid, and returns 10. With no record left it returns null.
    for (VersionedRecord r = first; r != null; r = r.next) {
      if (r.snapshotId <= id && !invalid.get(r.snapshotId)
          && (best == null || r.snapshotId > best.snapshotId)) {
        best = r;
      }
    }
    return best;
  }
}
