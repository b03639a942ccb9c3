package unnamed;

/** Marks a function type. */
public interface FunctionMarker {}
