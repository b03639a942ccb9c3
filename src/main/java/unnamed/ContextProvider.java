/*
 * Exposes, through getContext, the ContextSupport an object works in.
 */
package unnamed;

public interface ContextProvider {
  ContextSupport getContext();
}
