/*
 * Tracks a snapshot's id, the ids it must not see, the states it changed and whether it is still
 * open. Ids come from SnapshotGlobals.nextId under its lock. advance moves the snapshot to a fresh
 * id and keeps its earlier ones in previousIds. Applying rests on two methods. conflict compares
 * what a reader at another id sees with what this snapshot started from. mergeChanges writes a
 * merged record for each state changed on both sides, or fails without writing any.
 */
package unnamed;

import java.util.HashMap;
import java.util.stream.LongStream;

/** A snapshot whose writes are recorded; nested snapshots apply into it. */
public class WritableSnapshot {
  public long snapshotId;
  public IdSet invalid;
  public final Callback beforeStart;
  public final Callback afterEnd;
  public ObjectSet modified;
  public IdSet previousIds = IdSet.EMPTY;
  public int pinnedId = -1;
  public int[] previousPinnedIds = new int[0];
  public boolean applied;
  public boolean disposed;
  public int nested;

  public WritableSnapshot(long id, IdSet pool, Callback beforeStart, Callback afterEnd) {
    snapshotId = id;
    invalid = pool;
    this.beforeStart = beforeStart;
    this.afterEnd = afterEnd;
    synchronized (SnapshotGlobals.lock) {
      // Keeps the counter past every id in use: constructing id 10 while nextId is 1 leaves it at
      // 11, and an older id never lowers it.
      SnapshotGlobals.nextId = Math.max(SnapshotGlobals.nextId, id + 1);
    }
  }

  public long getSnapshotId() {
    return snapshotId;
  }

  public IdSet getInvalid() {
    return invalid;
  }

  public void setInvalid(IdSet ids) {
    invalid = ids;
  }

  public ObjectSet getModified() {
    return modified;
  }

  public void setModified(ObjectSet set) {
    modified = set;
  }

  /**
   * DelegatingJobTest shows a child snapshot raising this count on its parent and an apply or a
   * cancel lowering it back.
   */
  public void retainNested() {
    nested++;
  }

  public void releaseNested() {
    nested--;
  }

  public void addPreviousId(long id) {
    previousIds = previousIds.or(new IdSet(id));
  }

  public void addPreviousIds(IdSet ids) {
    previousIds = previousIds.or(ids);
  }

  /** Takes a new id, past every id so far; the ids skipped stay invisible to it. */
  public void advance() {
    long old = snapshotId;
    // Example: at id 30 with nextId 32, the snapshot takes 32 and nextId becomes 33. Id 30 joins
    // previousIds, and 31 becomes invalid because another snapshot was handed it.
    addPreviousId(old);
    synchronized (SnapshotGlobals.lock) {
      snapshotId = SnapshotGlobals.nextId++;
    }
    // LongStream.range excludes snapshotId, so only the ids strictly between the old and new ids
    // are hidden; with none between, nothing is added.
    invalid = invalid.or(new IdSet(LongStream.range(old + 1, snapshotId).toArray()));
  }

  /** Drops this snapshot's changes. */
  public void abandon() {
    modified = null;
  }

  public void onCancel() {
    disposed = true;
  }

  /** A snapshot without a parent has nothing to merge into: applying it closes it. */
  public ApplyResult tryComplete() {
    synchronized (SnapshotGlobals.lock) {
      // Checking and setting applied under one lock means a second call throws rather than
      // applying twice.
      SnapshotGlobals.validateOpen(this);
      applied = true;
    }
    return ApplySuccess.instance;
  }

  /**
   * {current, previous, applied} records of a state this snapshot changed, or null when the record
   * seen at nextId is still the one this snapshot started from.
   */
  VersionedRecord[] conflict(StateHolder state, long nextId, IdSet nextInvalid) {
    // Example: this snapshot, 31, wrote over record 30, and a reader at 32 with 31 invalid wrote
    // record 32. current is 32, previous hides 31 and finds 30, and applied finds 31. Had the
    // reader not written, current would be 30, the same object as previous, and the result would
    // be null.
    VersionedRecord current = state.readable(nextId, nextInvalid);
    // Adding this snapshot's own id and its previousIds hides its own writes, which leaves the
    // record it started from.
    VersionedRecord previous =
        state.readable(snapshotId, invalid.or(new IdSet(snapshotId)).or(previousIds));
    return current == previous
        ? null
        : new VersionedRecord[] {current, previous, state.readable(snapshotId, invalid)};
  }

  /** Merges each changed state that the reader at nextId has changed too; fails when one can't. */
  public ApplyResult mergeChanges(
      long nextId,
      ObjectSet changes,
      HashMap<VersionedRecord, VersionedRecord> merges,
      IdSet nextInvalid) {
    HashMap<StateHolder, VersionedRecord> out = new HashMap<>();
    for (StateHolder state : changes.items) {
      VersionedRecord[] r = conflict(state, nextId, nextInvalid);
      if (r == null) {
        continue;
      }
      // A merge from the map is used only when it is keyed by this very current record; otherwise
      // the state is merged again here.
      VersionedRecord merged = merges == null ? null : merges.get(r[0]);
      if (merged == null) {
        merged = state.merge(r[1], r[0], r[2]);
      }
      if (merged == null) {
        // No chain has been written yet, so failing here leaves every state as it was.
        return new ApplyFailure(this);
      }
      // The newer of the two ids, put first: it hides both the reader's record and this one's.
      VersionedRecord copy = merged.createCopy(Math.max(nextId, snapshotId));
      copy.assignFrom(merged);
      out.put(state, copy);
    }
    // Chains are written only after every state has merged, which makes the apply all or nothing.
    for (StateHolder state : out.keySet()) {
      VersionedRecord copy = out.get(state);
      // Prepending matters when the copy's id equals an existing record's id: readable keeps the
      // first record on a tie, so the copy wins.
      copy.next = state.first;
      state.first = copy;
    }
    return ApplySuccess.instance;
  }
}
