/*
 * Checks how a DelegatingJob, a child snapshot, applies into its parent WritableSnapshot. It
 * covers what moves to the parent, when an apply fails, how a conflicting state is merged, and how
 * the parent's nested count rises when the child is made and falls only once. Each test writes
 * records by hand through write, so it fixes exactly which ids see which values.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class DelegatingJobTest {
  /**
   * Counts merge calls; a negative value makes merge refuse.
   */
  int merges;

  /**
   * Prepends the record, keeping the chain newest first as StateHolder reads it.
   */
  static SnapshotState write(StateHolder state, long id, int sequence) {
    SnapshotState r = new SnapshotState(id, state);
    r.sequence = sequence;
    r.next = state.first;
    state.first = r;
    return r;
  }

  static ObjectSet setOf(StateHolder state) {
    ObjectSet set = new ObjectSet();
    set.add(state);
    return set;
  }

  @Test
  public void appliesIntoParent() {
    // Parent 10 cannot see 7 or 11, and 11 is the child's own id.
    WritableSnapshot parent = new WritableSnapshot(10, new IdSet(7, 11), null, null);
    parent.previousPinnedIds = new int[] {3};
    DelegatingJob job = new DelegatingJob(11, IdSet.EMPTY, null, null, parent);
    // Creating the child raised the parent's nested count.
    assertEquals(1, parent.nested);
    StateHolder state = new StateHolder();
    write(state, 10, 1);
    SnapshotState mine = write(state, 11, 2);
    ObjectSet changes = setOf(state);
    job.modified = changes;
    job.previousIds = new IdSet(7);
    job.pinnedId = 8;
    job.previousPinnedIds = new int[] {9};

    assertSame(ApplySuccess.instance, job.tryComplete());
    assertTrue(job.applied);
    assertNull(job.modified);
    assertSame(changes, parent.modified);
    // The parent has advanced past the child's id, so record 11 is older than the parent's id.
    assertTrue(parent.snapshotId > 11);
    assertFalse(parent.invalid.get(11));
    assertFalse(parent.invalid.get(7)); // the child's earlier ids become valid in the parent
    // previousIds gains the parent's old id 10, the child's id 11 and the child's earlier id 7.
    assertTrue(parent.previousIds.get(10) && parent.previousIds.get(11) && parent.previousIds.get(7));
    // Pinned ids are appended in order: the parent's 3, then the child's pinned 8 and its earlier
    // 9.
    assertArrayEquals(new int[] {3, 8, 9}, parent.previousPinnedIds);
    // The parent now reads the child's record, sequence 2, instead of its own record at 10.
    assertSame(mine, state.readable(parent.snapshotId, parent.invalid));
    assertEquals(0, parent.nested);
    // Cancelling after a successful apply must not lower nested again.
    job.onCancel();
    assertEquals(0, parent.nested);
  }

  @Test
  public void failsWhenParentClosed() {
    WritableSnapshot applied = new WritableSnapshot(20, IdSet.EMPTY, null, null);
    DelegatingJob first = new DelegatingJob(21, IdSet.EMPTY, null, null, applied);
    // The first parent is closed by applying it and the second by cancelling it.
    applied.tryComplete();
    WritableSnapshot disposed = new WritableSnapshot(22, IdSet.EMPTY, null, null);
    DelegatingJob second = new DelegatingJob(23, IdSet.EMPTY, null, null, disposed);
    disposed.onCancel();
    // Both children get an ApplyFailure rather than an exception.
    assertTrue(first.tryComplete() instanceof ApplyFailure);
    assertTrue(second.tryComplete() instanceof ApplyFailure);
    assertFalse(first.applied || second.applied);
    // A failed apply leaves the child still counted in its parent.
    assertEquals(1, applied.nested);
  }

  @Test
  public void conflictNeedsMerge() {
    StateHolder state =
        new StateHolder() {
          @Override
          public VersionedRecord merge(
              VersionedRecord previous, VersionedRecord current, VersionedRecord applied) {
            // A negative count makes merge answer null, which is the case that fails the apply.
            if (merges < 0) {
              return null;
            }
            merges++;
            SnapshotState r = new SnapshotState(0, this);
            // The merged sequence is current plus applied, which gives 3 + 2 = 5 below.
            r.sequence = ((SnapshotState) current).sequence + ((SnapshotState) applied).sequence;
            return r;
          }
        };
    // Parent 30 cannot see the child's id, 31.
    WritableSnapshot parent = new WritableSnapshot(30, new IdSet(31), null, null);
    write(state, 30, 1);
    DelegatingJob job = new DelegatingJob(31, IdSet.EMPTY, null, null, parent);
    write(state, 31, 2);
    job.modified = setOf(state);
    // The parent moves on and changes the state too.
    parent.advance();
    // Record 3 is written at the parent's new id, so the parent and the child have now both
    // changed this state.
    write(state, parent.snapshotId, 3);
    parent.modified = setOf(state);

    merges = -1;
    // With merge refusing, the apply fails, and the child stays open and counted.
    assertTrue(job.tryComplete() instanceof ApplyFailure);
    assertFalse(job.applied);
    assertEquals(1, parent.nested);

    merges = 0;
    assertSame(ApplySuccess.instance, job.tryComplete());
    assertEquals(1, merges); // the merge made before the lock is reused
    // The parent now reads the merged record: 3 from its own write plus 2 from the child's.
    assertEquals(5, ((SnapshotState) state.readable(parent.snapshotId, parent.invalid)).sequence);
    // The state that both sides changed appears once in the parent's modified set.
    assertEquals(1, parent.modified.size);
    assertEquals(0, parent.nested);
  }

  @Test
  public void cancelReleasesParentOnce() {
    WritableSnapshot parent = new WritableSnapshot(40, IdSet.EMPTY, null, null);
    DelegatingJob job = new DelegatingJob(41, IdSet.EMPTY, null, null, parent);
    // The second cancel must not release the parent again, so nested ends at 0, not -1.
    job.onCancel();
    job.onCancel();
    assertTrue(job.disposed);
    assertEquals(0, parent.nested);
    // A cancelled job can't be applied: tryComplete throws IllegalStateException.
    assertThrows(IllegalStateException.class, job::tryComplete);
  }
}
