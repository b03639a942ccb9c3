package unnamed;

public final class SharedMaps {
  public static final ClassIntMap classIntMap = new ClassIntMap();
}
