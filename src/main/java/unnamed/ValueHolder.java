/*
 * A function marker exposing a single getValue accessor.
 */
package unnamed;

public interface ValueHolder extends FunctionMarker {

  public abstract Object getValue();
}
