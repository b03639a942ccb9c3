/*
 * Its single method, resumeWith, takes the result as an untyped Object.
 */
package unnamed;

/** Receives the result of a suspended computation. */
public interface Completion {
  void resumeWith(Object result);
}
