/*
 * A metadata value holding mp4 creation time, modification time and timescale. It supplies no data
 * bytes and no track format, and it writes nothing to the builder. equals, hashCode and toString
 * all use the three fields.
 */
package unnamed;

/** A {@link MetadataEntry} holding mp4 creation and modification times and a timescale. */
public final class Mp4Timestamp implements MetadataEntry {

  public final long creationTime;

  public final long modificationTime;
  public final long timescale;

  @Override
  public byte[] getData() {
    // Returns null rather than an empty array.
    return null;
  }

  @Override
  public void writeTo(MetadataBuilder mediaMetadataBuilder) {}

  @Override
  public TrackFormat getTrackFormat() {
    return null;
  }

  public Mp4Timestamp(long creationTime, long modificationTime, long timescale) {
    this.creationTime = creationTime;
    this.modificationTime = modificationTime;
    this.timescale = timescale;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Mp4Timestamp)) {
      return false;
    }
    Mp4Timestamp other = (Mp4Timestamp) obj;
    return creationTime == other.creationTime
        && modificationTime == other.modificationTime
        && timescale == other.timescale;
  }

  @Override
  public int hashCode() {
    // Starts at 17 and multiplies by 31 before adding each field's hash, so equal objects get
    // equal hashes.
    int result = 17;
    result = 31 * result + Long.hashCode(creationTime);
    result = 31 * result + Long.hashCode(modificationTime);
    result = 31 * result + Long.hashCode(timescale);
    return result;
  }

  @Override
  public String toString() {
    return "Mp4Timestamp: creation time="
        + creationTime
        + ", modification time="
        + modificationTime
        + ", timescale="
        + timescale;
  }
}
