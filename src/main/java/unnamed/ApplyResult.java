package unnamed;

/** The outcome of applying a snapshot. */
public interface ApplyResult {}
