/*
 * Declares one method that takes and returns an untyped Object.
 */
package unnamed;

/** A one-argument callback: a runner's block, a snapshot's observer. */
public interface Callback {
  Object invoke(Object arg);
}
