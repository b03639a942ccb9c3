package unnamed;

public interface FunctionWithArity extends FunctionMarker {
  /** Returns the function arity as run-time information. */
  int getArity();
}
