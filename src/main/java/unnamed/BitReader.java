/*
 * readBit checks the cursor against limit times 8 bits, reads one bit and advances. readBits folds
 * repeated readBit calls into an int, and the skip methods only move the cursor.
 */
package unnamed;

/** Reads bits, most significant first, from the first limit bytes of an array. */
public final class BitReader {
  public final byte[] data;
  public final int limit;
  public int bitPosition;

  public BitReader(byte[] data, int limit) {
    this.data = data;
    this.limit = limit;
  }

  public boolean readBit() {
    if (bitPosition >= limit * 8) {
      throw new IllegalStateException("No bits left");
    }
    // bitPosition 10 reads byte 1 with the mask 0x80 >> 2, which is 0x20.
    boolean bit = (data[bitPosition >> 3] & (0x80 >> (bitPosition & 7))) != 0;
    bitPosition++;
    return bit;
  }

  /** Reads n bits, n up to 32, as an int. */
  public int readBits(int n) {
    int value = 0;
    for (int i = 0; i < n; i++) {
      value = (value << 1) | (readBit() ? 1 : 0);
    }
    return value;
  }

  public void skipBit() {
    skipBits(1);
  }

  /** Moves past n bits; a later read past the limit fails. */
  public void skipBits(int n) {
    bitPosition += n;
  }
}
