/*
 * Parses an AV1 sequence header payload, keeping a few flags and skipping or discarding every
 * other field. A BitReader reads the fields in stream order from a copy of the payload. Because
 * fields are read strictly in order, each conditional branch must consume exactly the bits
 * present, or every later field is misread. Reduced still-picture headers lack several fields, so
 * defaults are assigned for those instead.
 */
package unnamed;

import java.nio.ByteBuffer;

/** Represents a Sequence Header OBU (Open Bitstream Unit) of AV1. */
public final class Av1SequenceHeader {

  public final int profile;
  public final boolean reducedStillPictureHeader;
  public final boolean decoderModelInfoPresent;
  public final boolean initialDisplayDelayPresent;
  public final int orderHintBits;
  public final boolean frameIdNumbersPresent;
  public final boolean seqForceIntegerMv;
  public final boolean seqForceScreenContentTools;

  public Av1SequenceHeader(Obu sequenceHeaderObu) {
    // Only OBUs of type 1, the sequence header, are accepted.
    MediaUtils.checkArgument(sequenceHeaderObu.type == 1);

    ByteBuffer buffer = sequenceHeaderObu.payload;
    int remaining = buffer.remaining();
    byte[] bytes = new byte[remaining];
    // The copy goes through a read-only view with its own position, so the caller's buffer
    // position does not move.
    buffer.asReadOnlyBuffer().get(bytes);

    BitReader bitArray = new BitReader(bytes, remaining);
    profile = bitArray.readBits(3); // seq_profile
    bitArray.skipBit(); // still_picture

    // In the reduced form only the level index follows here. There are no timing, decoder model or
    // operating point fields.
    if (bitArray.readBit()) { // reduced_still_picture_header
      reducedStillPictureHeader = true;
      bitArray.readBits(5); // seq_level_idx[0]
      decoderModelInfoPresent = false;
      initialDisplayDelayPresent = false;
    } else {
      reducedStillPictureHeader = false;
      int bufferDelayLength = 0;
      if (bitArray.readBit()) { // timing_info_present_flag
        // timing_info
        bitArray.skipBits(64); // num_units_in_display_tick, time_scale
        if (bitArray.readBit()) { // equal_picture_interval
          int leadingZeros = 0;
          // Counts zero bits up to the first one bit, then skips that many value bits. For
          // example, 001 followed by two bits gives a count of 2 and skips those two bits; a count
          // of 32 or more skips nothing further.
          while (!bitArray.readBit()) {
            leadingZeros++;
          }
          if (leadingZeros < 32) {
            bitArray.skipBits(leadingZeros); // num_ticks_per_picture_minus_1
          }
        }
        decoderModelInfoPresent = bitArray.readBit();
        if (decoderModelInfoPresent) {
          // The length ranges from 1 to 32 bits and sizes both buffer delay fields read in the
          // operating point loop.
          bufferDelayLength = bitArray.readBits(5) + 1; // buffer_delay_length_minus_1
          bitArray.skipBits(42); // rest of decoder_model_info
        }
      } else {
        decoderModelInfoPresent = false;
      }
      initialDisplayDelayPresent = bitArray.readBit(); // initial_display_delay_present_flag
      // Five bits plus one gives 1 to 32 operating points.
      int operatingPointCount = bitArray.readBits(5) + 1; // operating_points_cnt_minus_1
      for (int i = 0; i < operatingPointCount; i++) {
        bitArray.skipBits(12); // operating_point_idc[i]
        if (i == 0) {
          // A tier bit is present only for level indices above 7. Index 0 reads it and later
          // indices skip it, which consumes the same single bit.
          if (bitArray.readBits(5) > 7) { // seq_level_idx[i]
            bitArray.readBit(); // seq_tier[i]
          }
        } else if (bitArray.readBits(5) > 7) { // seq_level_idx[i]
          bitArray.skipBit(); // seq_tier[i]
        }
        // decoder_model_present_for_this_op[i], then decoder_buffer_delay, encoder_buffer_delay and
        // low_delay_mode_flag
        if (decoderModelInfoPresent && bitArray.readBit()) {
          // Two delay fields of bufferDelayLength bits each plus one low-delay flag bit. For
          // example, a length of 10 skips 21 bits.
          bitArray.skipBits(2 * bufferDelayLength + 1);
        }
        if (initialDisplayDelayPresent && bitArray.readBit()) {
          if (i == 0) {
            bitArray.readBits(4); // initial_display_delay_minus_1[i]
          } else {
            bitArray.skipBits(4); // initial_display_delay_minus_1[i]
          }
        }
      }
    }

    // These give the bit widths of the size fields minus one. For example, widthBits 15 skips a
    // 16-bit max_frame_width_minus_1.
    int widthBits = bitArray.readBits(4);
    int heightBits = bitArray.readBits(4);
    bitArray.skipBits(widthBits + 1); // max_frame_width_minus_1
    bitArray.skipBits(heightBits + 1); // max_frame_height_minus_1
    // This bit is absent in a reduced header, where frameIdNumbersPresent stays false.
    if (!reducedStillPictureHeader) {
      frameIdNumbersPresent = bitArray.readBit(); // frame_id_numbers_present_flag
    } else {
      frameIdNumbersPresent = false;
    }
    if (frameIdNumbersPresent) {
      bitArray.skipBits(4); // delta_frame_id_length_minus_2
      bitArray.skipBits(3); // additional_frame_id_length_minus_1
    }
    bitArray.skipBits(3); // use_128x128_superblock, enable_filter_intra, enable_intra_edge_filter

    if (reducedStillPictureHeader) {
      // The reduced form carries none of these fields, so both force flags become true and
      // orderHintBits becomes 0.
      seqForceIntegerMv = true;
      seqForceScreenContentTools = true;
      orderHintBits = 0;
    } else {
      bitArray.skipBits(4); // enable_interintra_compound, enable_masked_compound, enable_warped_motion,
      // enable_dual_filter
      boolean enableOrderHint = bitArray.readBit(); // enable_order_hint
      if (enableOrderHint) {
        bitArray.skipBits(2); // enable_jnt_comp, enable_ref_frame_mvs
      }
      boolean forceScreenContentTools;
      // When the choose bit is set, no force bit follows and screen content tools count as forced
      // on.
      if (bitArray.readBit()) { // seq_choose_screen_content_tools
        seqForceScreenContentTools = true;
        forceScreenContentTools = true;
      } else {
        forceScreenContentTools = bitArray.readBit(); // seq_force_screen_content_tools
        seqForceScreenContentTools = forceScreenContentTools;
      }
      // The integer mv bits exist only when screen content tools are on. Otherwise
      // seqForceIntegerMv is true.
      if (forceScreenContentTools) {
        if (bitArray.readBit()) { // seq_choose_integer_mv
          seqForceIntegerMv = true;
        } else {
          seqForceIntegerMv = bitArray.readBit(); // seq_force_integer_mv
        }
      } else {
        seqForceIntegerMv = true;
      }
      if (enableOrderHint) {
        // Three bits plus one gives 1 to 8. The value is 0 when enable_order_hint is clear.
        orderHintBits = bitArray.readBits(3) + 1; // order_hint_bits_minus_1
      } else {
        orderHintBits = 0;
      }
    }

    bitArray.skipBits(3); // enable_superres, enable_cdef, enable_restoration

    boolean highBitDepth = bitArray.readBit(); // high_bitdepth
    boolean twelveBit = false;
    // The twelve_bit flag exists only for profile 2 with high bit depth, and it later decides
    // whether subsampling is read.
    if (profile == 2 && highBitDepth) {
      twelveBit = bitArray.readBit();
    }
    boolean monochrome = false;
    // Profile 1 has no mono_chrome bit and is never monochrome here.
    if (profile != 1) {
      monochrome = bitArray.readBit(); // mono_chrome
    }
    byte colorPrimaries = 0;
    byte transferCharacteristics = 0;
    byte matrixCoefficients = 0;
    // Without a color description all three values stay 0, which never matches the 1/13/0 case
    // below.
    if (bitArray.readBit()) { // color_description_present_flag
      colorPrimaries = (byte) bitArray.readBits(8);
      transferCharacteristics = (byte) bitArray.readBits(8);
      matrixCoefficients = (byte) bitArray.readBits(8);
    }
    // A monochrome stream carries only the color_range bit, with no subsampling fields.
    if (monochrome) {
      bitArray.skipBit(); // color_range
    } else if (colorPrimaries == 1 && transferCharacteristics == 13 && matrixCoefficients == 0) {
      // No color_range or subsampling bits follow for this color description.
    } else {
      bitArray.skipBit(); // color_range
      boolean subsamplingX;
      boolean subsamplingY;
      // Profile 0 fixes both subsampling flags true and profile 1 fixes both false, with no bits
      // read. Profile 2 reads them only when twelveBit is set.
      if (profile == 0) {
        subsamplingX = true;
        subsamplingY = true;
      } else if (profile == 1) {
        subsamplingX = false;
        subsamplingY = false;
      } else {
        // profile == 2
        if (twelveBit) {
          subsamplingX = bitArray.readBit();
          if (subsamplingX) {
            subsamplingY = bitArray.readBit();
          } else {
            subsamplingY = false;
          }
        } else {
          subsamplingX = true;
          subsamplingY = false;
        }
      }
      // chroma_sample_position is present only when both directions are subsampled.
      if (subsamplingX && subsamplingY) {
        bitArray.readBits(2); // chroma_sample_position
      }
    }
    // This is the last field consumed. Anything after it in the payload is ignored.
    bitArray.skipBit(); // separate_uv_delta_q
  }
}
