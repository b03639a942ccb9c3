/*
 * Holds a measure pass delegate made at construction and a lookahead delegate that starts out
 * null.
 */
package unnamed;

public final class LayoutDelegate {
  // Both passes only mark their parent data dirty here, so one type serves both.
  public final LookaheadDelegate measurePassDelegate = new LookaheadDelegate();
  public LookaheadDelegate lookaheadDelegate;
}
