/*
 * Exposes the entry's raw bytes and its track format, and writes the entry into a builder.
 */
package unnamed;

/** An entry of media metadata. */
public interface MetadataEntry {
  byte[] getData();

  void writeTo(MetadataBuilder builder);

  TrackFormat getTrackFormat();
}
