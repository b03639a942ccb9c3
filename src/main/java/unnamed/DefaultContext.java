/*
 * A single shared ContextSupport, reached through instance, that adds no behaviour.
 */
package unnamed;

public final class DefaultContext extends ContextSupport {
  public static final DefaultContext instance = new DefaultContext();
}
