/*
 * Keeps ids sorted and free of duplicates, so get can use a binary search. Every operation builds
 * a new set and leaves this one unchanged. For example, new IdSet(5, 2, 5) holds 2 and 5, and
 * clear of an absent id returns the same instance.
 */
package unnamed;

import java.util.Arrays;
import java.util.stream.LongStream;

/** An immutable set of snapshot ids. */
public final class IdSet {
  public static final IdSet EMPTY = new IdSet();
  private final long[] ids;

  public IdSet(long... ids) {
    this.ids = LongStream.of(ids).sorted().distinct().toArray();
  }

  public boolean get(long id) {
    return Arrays.binarySearch(ids, id) >= 0;
  }

  public IdSet clear(long id) {
    return get(id) ? new IdSet(LongStream.of(ids).filter(i -> i != id).toArray()) : this;
  }

  public IdSet or(IdSet other) {
    return new IdSet(LongStream.concat(LongStream.of(ids), LongStream.of(other.ids)).toArray());
  }

  public IdSet andNot(IdSet other) {
    return new IdSet(LongStream.of(ids).filter(i -> !other.get(i)).toArray());
  }
}
