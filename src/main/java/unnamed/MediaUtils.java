/*
 * checkArgument throws an IllegalArgumentException with no message when its condition is false.
 */
package unnamed;

public final class MediaUtils {

  public static void checkArgument(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }
}
