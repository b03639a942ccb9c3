/*
 * Returns the rows after the first. An empty list comes back unchanged, and a non-empty one as a
 * subList view over the same list.
 */
package unnamed;

import java.util.List;

public final class TrendRows {

  /** Drops the first row, TMDB's trending row, for which Trakt's trending row stands. */
  public static <T> List<T> dropFirst(List<T> rows) {
    return rows.isEmpty() ? rows : rows.subList(1, rows.size());
  }
}
