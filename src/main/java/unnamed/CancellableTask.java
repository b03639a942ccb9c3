package unnamed;

/** A task that can be cancelled. */
public interface CancellableTask {}
