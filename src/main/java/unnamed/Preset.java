package unnamed;

/** A preset; SharedDefaults holds the empty one. */
public final class Preset {}
