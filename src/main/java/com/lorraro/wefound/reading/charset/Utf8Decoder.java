/*
 * Decodes UTF-8 bytes into UTF-16 chars in resumable chunks. decode turns strict into the
 * replaceInvalid flag of decodeUtf8. decodeUtf8 looks up the continuation count for each lead byte
 * in sequenceLengths, validates the whole sequence with isValidSequence, folds the bytes into a
 * code point and writes one char or a surrogate pair. Every stop leaves srcPos on the lead byte of
 * the sequence not yet decoded, so bytesConsumed and charsProduced cover whole characters only.
 */
package com.lorraro.wefound.reading.charset;

public class Utf8Decoder
extends BaseDecoder
{
  /**
   * Indexed by the unsigned lead byte and holding its count of continuation bytes. The count is 0
   * for every byte below 192, including stray continuation bytes.
   */
  static final byte[] sequenceLengths = new byte[256];
  /**
   * Indexed by trail count and subtracted from the shifted sum of the raw bytes. For example 0xC3
   * 0xA9 sums to 195*64+169 = 12649, and subtracting 12416 gives 233.
   */
  static final int[] utf8Offsets = { 0, 12416, 925824, 63447168, -100130688, -2113396608 };
  static final int[] leadByteMinimums = { 0, 0, 192, 224, 240, 248, 252 };
  
  static {
    sequenceLengths[192] = 1; sequenceLengths[193] = 1;
    sequenceLengths[194] = 1; sequenceLengths[195] = 1;
    sequenceLengths[196] = 1; sequenceLengths[197] = 1;
    sequenceLengths[198] = 1; sequenceLengths[199] = 1;
    sequenceLengths[200] = 1; sequenceLengths[201] = 1;
    sequenceLengths[202] = 1; sequenceLengths[203] = 1;
    sequenceLengths[204] = 1; sequenceLengths[205] = 1;
    sequenceLengths[206] = 1; sequenceLengths[207] = 1;
    sequenceLengths[208] = 1; sequenceLengths[209] = 1;
    sequenceLengths[210] = 1; sequenceLengths[211] = 1;
    sequenceLengths[212] = 1; sequenceLengths[213] = 1;
    sequenceLengths[214] = 1; sequenceLengths[215] = 1;
    sequenceLengths[216] = 1; sequenceLengths[217] = 1;
    sequenceLengths[218] = 1; sequenceLengths[219] = 1;
    sequenceLengths[220] = 1; sequenceLengths[221] = 1;
    sequenceLengths[222] = 1; sequenceLengths[223] = 1;
    sequenceLengths[224] = 2; sequenceLengths[225] = 2;
    sequenceLengths[226] = 2; sequenceLengths[227] = 2;
    sequenceLengths[228] = 2; sequenceLengths[229] = 2;
    sequenceLengths[230] = 2; sequenceLengths[231] = 2;
    sequenceLengths[232] = 2; sequenceLengths[233] = 2;
    sequenceLengths[234] = 2; sequenceLengths[235] = 2;
    sequenceLengths[236] = 2; sequenceLengths[237] = 2;
    sequenceLengths[238] = 2; sequenceLengths[239] = 2;
    sequenceLengths[240] = 3; sequenceLengths[241] = 3;
    sequenceLengths[242] = 3; sequenceLengths[243] = 3;
    sequenceLengths[244] = 3; sequenceLengths[245] = 3;
    sequenceLengths[246] = 3; sequenceLengths[247] = 3;
    sequenceLengths[248] = 4; sequenceLengths[249] = 4;
    sequenceLengths[250] = 4; sequenceLengths[251] = 4;
    sequenceLengths[252] = 5; sequenceLengths[253] = 5;
    sequenceLengths[254] = 5; sequenceLengths[255] = 5;
  }
  
  /**
   * A nonzero replaceInvalid writes U+FFFD for surrogate or too-large values instead of stopping with
   * 3.
   */
  private int decodeUtf8(byte[] src, int srcOffset, int srcLen, char[] dst, int dstOffset, int dstLen, int replaceInvalid)
  {
    int srcEnd = srcOffset + srcLen;
    int dstEnd = dstOffset + dstLen;
    charsProduced = 0;
    bytesConsumed = 0;
    int dstPos = dstOffset;
    int srcPos = srcOffset;
    int result;
    for (;;)
    {
      if (srcPos >= srcEnd) { result = 0; break; }
      int trailCount = sequenceLengths[(src[srcPos] & 0xFF)];
      // The sequence's last byte sits at srcPos+trailCount, so it must fall before the end. Otherwise return 1
      // with the lead byte unconsumed.
      if (srcPos + trailCount >= srcEnd) { result = 1; break; }
      // Sequences with four or five trailing bytes always fail here, because isValidSequence
      // accepts lengths up to four only. srcPos has not moved at this point.
      if (!isValidSequence(src, srcPos, trailCount + 1)) { result = 3; break; }
      int codePoint = 0;
      // The cases fall through, so each step folds in one byte and shifts six bits before the
      // next.
      switch (trailCount)
      {
      case 5:
        codePoint = (codePoint + (src[(srcPos++)] & 0xFF)) << 6;
      case 4:
        codePoint = (codePoint + (src[(srcPos++)] & 0xFF)) << 6;
      case 3:
        codePoint = (codePoint + (src[(srcPos++)] & 0xFF)) << 6;
      case 2:
        codePoint = (codePoint + (src[(srcPos++)] & 0xFF)) << 6;
      case 1:
        codePoint = (codePoint + (src[(srcPos++)] & 0xFF)) << 6;
      case 0:
        codePoint += (src[(srcPos++)] & 0xFF);
      }
      codePoint -= utf8Offsets[trailCount];
      // Checked after decoding, so srcPos is rewound to the lead byte and the char is read again on the
      // next call.
      if (dstPos >= dstEnd) { srcPos -= trailCount + 1; result = 2; break; }
      // Code points 55296..57343 are surrogates that cannot stand alone in a char, so they are
      // replaced or rejected.
      if (codePoint <= 65535) {
        if ((codePoint < 55296) || (codePoint > 57343)) {
          if (dst != null) dst[dstPos] = (char)codePoint;
          dstPos++;
        }
        else {
          if (replaceInvalid != 0) {
            if (dst != null) dst[dstPos] = (char)65533;
            dstPos++;
          } else {
            srcPos -= trailCount + 1; result = 3; break;
          }
        }
      }
      else if (codePoint > 1114111) {
        if (replaceInvalid != 0) {
          if (dst != null) dst[dstPos] = (char)65533;
          dstPos++;
        } else {
          result = 3; srcPos -= trailCount + 1; break;
        }
      }
      else {
        // Code points above the BMP are written as a surrogate pair
        if (dstPos + 1 < dstEnd) {
          codePoint -= 65536;
          if (dst != null) {
            dst[(dstPos++)] = ((char)(55296 + (codePoint >> 10)));
            dst[(dstPos++)] = ((char)(56320 + (codePoint & 0x3FF)));
          } else { dstPos += 2; }
        }
        else { srcPos -= trailCount + 1; result = 2; break;
        }
      }
    }
    bytesConsumed = (srcPos - srcOffset);
    charsProduced = dstPos -= dstOffset;
    return result;
  }
  
  // Checks the lead byte and the continuation bytes of a sequence of the given length
  private static boolean isValidSequence(byte[] bytes, int offset, int length)
  {
    // length counts the lead byte too, and continuation bytes are checked from the last one
    // back.
    int lead = bytes[offset] & 0xFF;
    int end = offset + length;
    int trail;
    switch (length)
    {
    case 1:
      // Length 1 rejects stray continuation bytes 128..191.
      if ((lead >= 128) && (lead < 194)) return false;
      return lead <= 244;
    case 4:
      trail = bytes[(--end)] & 0xFF;
      if ((trail < 128) || (trail > 191)) return false;
    case 3:
      trail = bytes[(--end)] & 0xFF;
      if ((trail < 128) || (trail > 191)) return false;
    case 2:
      trail = bytes[(--end)] & 0xFF;
      // The byte right after the lead is checked last, against ranges that depend on the lead.
      if (trail > 191) {
        return false;
      }
      switch (lead) {
      // Leads 224 and 240 raise the minimum second byte to exclude overlong forms, 237 caps it to
      // exclude surrogates, and 244 caps it at the top of the code space.
      case 224:
        if (trail < 160) return false;
        break;
      case 240:
        if (trail < 144) return false;
        break;
      case 237:
        if ((trail < 128) || (trail > 159)) return false;
        break;
      case 244:
        if ((trail < 128) || (trail > 143)) return false;
        break;
      default:
        if (trail < 128) return false;
        break;
      }

      // Leads 192 and 193 and any lead above 244 are rejected after their trail bytes pass.
      if ((lead >= 128) && (lead < 194)) return false;
      return lead <= 244;
    }
    return false;
  }

  @Override
  public int decode(byte[] src, int srcOffset, int srcLen, char[] dst, int dstOffset, int dstLen, boolean strict)
  {
    // Byte sequences that fail isValidSequence return 3 whatever strict is.
    return decodeUtf8(src, srcOffset, srcLen, dst, dstOffset, dstLen, strict != true ? 1 : 0);
  }
  
  @Override
  public String getCharsetName() {
    return "UTF-8";
  }
}
