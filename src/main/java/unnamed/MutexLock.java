package unnamed;

import java.util.concurrent.locks.ReentrantLock;

/** A mutual-exclusion lock. */
public final class MutexLock extends ReentrantLock {}
