/*
 * Checks that createCopy gives a record with the new snapshot id and the same owner, with sequence
 * and version summing to zero. It also checks that assignFrom copies owner, sequence and version
 * but keeps the receiver's own snapshot id.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SnapshotStateTest {
  @Test
  public void copyAndAssign() {
    StateHolder owner = new StateHolder();
    SnapshotState record = new SnapshotState(1, owner);
    record.sequence = 2;
    record.version = 3;
    SnapshotState copy = (SnapshotState) record.createCopy(4);
    assertEquals(4, copy.snapshotId);
    assertSame(owner, copy.owner);
    assertEquals(0, copy.sequence + copy.version);
    SnapshotState other = new SnapshotState(5, new StateHolder());
    other.assignFrom(record);
    assertSame(owner, other.owner);
    assertEquals(2, other.sequence);
    assertEquals(3, other.version);
    assertEquals(5, other.snapshotId);
  }
}
