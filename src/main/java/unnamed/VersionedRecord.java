/*
 * A record in a state's chain, where next links to the following record. During merges,
 * mergeChanges writes records back through createCopy and assignFrom.
 */
package unnamed;

/** One value of a state object, written by the snapshot snapshotId. */
public abstract class VersionedRecord {
  public long snapshotId;
  public VersionedRecord next;

  public VersionedRecord(long id) {
    snapshotId = id;
  }

  public abstract void assignFrom(VersionedRecord value);

  public abstract VersionedRecord createCopy(long id);
}
