/*
 * Pairs a numeric OBU type with the buffer that holds its payload.
 */
package unnamed;

import java.nio.ByteBuffer;

/** An AV1 Open Bitstream Unit: its type and its payload. */
public final class Obu {
  public final int type;
  public final ByteBuffer payload;

  public Obu(int type, ByteBuffer payload) {
    this.type = type;
    this.payload = payload;
  }
}
