/*
 * Holds a single flag, parentDataDirty, which starts out false.
 */
package unnamed;

/** A measure pass of a layout node. */
public final class LookaheadDelegate {
  public boolean parentDataDirty;
}
