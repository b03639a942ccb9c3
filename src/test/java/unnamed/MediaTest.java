/*
 * Checks media parsing in two parts. An AV1 sequence header is read from hand-built bit strings,
 * in a full form and in a reduced still-picture form. Mp4Timestamp is checked for equality, hash
 * and text. The bits helper turns readable binary text into the byte buffer an Obu carries.
 */
package unnamed;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import org.junit.Test;

public class MediaTest {

  /** Packs 0s and 1s (spaces ignored), most significant bit first, zero padded. */
  private static ByteBuffer bits(String s) {
    s = s.replace(" ", "");
    // One spare byte is always allocated, so a string of 8 bits gets two bytes, while "101" gives
    // the single byte 10100000.
    byte[] bytes = new byte[s.length() / 8 + 1];
    for (int i = 0; i < s.length(); i++) {
      // Bit i goes into byte i / 8 at position 7 - i % 8, so the first character of each group of
      // eight becomes the high bit.
      bytes[i / 8] |= (byte) ((s.charAt(i) - '0') << (7 - i % 8));
    }
    return ByteBuffer.wrap(bytes);
  }

  @Test
  public void av1ParsesFullAndReducedHeaders() {
    String z = "0";
    ByteBuffer payload = bits("010 0 0" // profile 2, not reduced
        + "1" + z.repeat(64) + "1 001 11" // timing info, equal interval, uvlc of 2 bits
        + "1 00010" + z.repeat(42) + "1 00001" // decoder model info (3-bit delays), 2 points
        + z.repeat(12) + "01000 1 0 1 1010" // point 0: level 8 then tier, delay
        + z.repeat(12) + "00001 1 101 011 1 0" // point 1: decoder model of 7 bits
        + "1010 0001" + z.repeat(13) + "1" + z.repeat(14) // sizes of 11 and 2 bits, frame ids
        + "1 00 0 1 0 0 110" // order hint, forced screen content, integer mv 0, 7 order bits
        + "000 1 1 0 1 00000001 00001101 00000000 0"); // 12 bits, color 1/13/0: no range bits
    Av1SequenceHeader h = new Av1SequenceHeader(new Obu(1, payload));
    assertEquals(2, h.profile);
    assertFalse(h.reducedStillPictureHeader);
    assertTrue(h.decoderModelInfoPresent && h.initialDisplayDelayPresent && h.frameIdNumbersPresent);
    assertEquals(7, h.orderHintBits);
    assertTrue(h.seqForceScreenContentTools);
    assertFalse(h.seqForceIntegerMv);
    // Parsing leaves the caller's buffer position at 0.
    assertEquals(0, payload.position());

    h = new Av1SequenceHeader(new Obu(1, bits("001 1 1 00000 0000 0000 00 000 000 0 0 0 0")));
    assertEquals(1, h.profile);
    assertTrue(h.reducedStillPictureHeader && h.seqForceIntegerMv && h.seqForceScreenContentTools);
    assertFalse(h.decoderModelInfoPresent || h.initialDisplayDelayPresent || h.frameIdNumbersPresent);
    assertEquals(0, h.orderHintBits);
    // The same payload is rejected when it sits in an Obu made with 2 instead of 1.
    assertThrows(IllegalArgumentException.class, () -> new Av1SequenceHeader(new Obu(2, payload)));
  }

  @Test
  public void mp4TimestampEqualityHashAndText() {
    Mp4Timestamp t = new Mp4Timestamp(1L << 32, 5, 90000);
    assertEquals(new Mp4Timestamp(1L << 32, 5, 90000), t);
    assertNotEquals(new Mp4Timestamp(0, 5, 90000), t);
    assertNotEquals(new Mp4Timestamp(1L << 32, 6, 90000), t);
    assertNotEquals(new Mp4Timestamp(1L << 32, 5, 1000), t);
    assertNotEquals(t, "Mp4Timestamp");
    // Each long folds its high half into the low one: 1 << 32 hashes as 1.
    assertEquals(((17 * 31 + 1) * 31 + 5) * 31 + 90000, t.hashCode());
    assertEquals("Mp4Timestamp: creation time=4294967296, modification time=5, timescale=90000",
        t.toString());
  }
}
