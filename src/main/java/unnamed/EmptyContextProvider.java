/*
 * Returns the same DefaultContext instance on every call and holds no state.
 */
package unnamed;

public final class EmptyContextProvider implements ContextProvider {

  @Override
  public ContextSupport getContext() {
    return DefaultContext.instance;
  }
}
