package unnamed;

public final class MediaUtils {

  public static void checkArgument(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }

  /** Folds the high half into the low one, as Long.hashCode does. */
  public static int hashLong(long value) {
    return (int) (value ^ (value >>> 32));
  }
}
