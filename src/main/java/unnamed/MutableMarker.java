package unnamed;

/** Marks a type whose instances can be changed. */
public interface MutableMarker {}
