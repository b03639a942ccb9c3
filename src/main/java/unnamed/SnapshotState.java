/*
 * A versioned record holding an owner, a sequence and a version. assignFrom copies all three from
 * another record under StateLock.lock. createCopy builds a record for a new id that carries only
 * the owner, so its sequence and version start at 0.
 */
package unnamed;

public final class SnapshotState extends VersionedRecord {
    public StateHolder owner;
    public int sequence;
    public int version;

    public SnapshotState(long id, StateHolder owner) {
        super(id);
        this.owner = owner;
    }

    @Override
    public void assignFrom(final VersionedRecord value) {
        synchronized (StateLock.lock) {
            // The argument must be a SnapshotState, or the cast throws ClassCastException.
            this.owner = ((SnapshotState) value).owner;
            this.sequence = ((SnapshotState) value).sequence;
            this.version = ((SnapshotState) value).version;
        }
    }

    @Override
    public VersionedRecord createCopy(long id) {
        return new SnapshotState(id, owner);
    }
}
