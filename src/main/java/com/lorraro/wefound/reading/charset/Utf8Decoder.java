package com.lorraro.wefound.reading.charset;

public class Utf8Decoder
extends BaseDecoder
{
  /**
   * Counts the continuation bytes that follow each lead byte. It is 0 for ASCII and also for stray
   * continuation bytes, which isValidSequence then rejects.
   */
  static final byte[] sequenceLengths = new byte[256];
  /**
   * Indexed by continuation count and subtracted after the shift-and-add loop: 0xC3 0xA9 gives
   * 195*64+169 = 12649, minus 12416 = 233.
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
   * A nonzero paramInt5 writes U+FFFD for surrogate or too-large values instead of stopping with
   * 3.
   */
  private int decodeUtf8(byte[] paramArrayOfByte, int paramInt1, int paramInt2, char[] paramArrayOfChar, int paramInt3, int paramInt4, int paramInt5)
  {
    int i = paramInt1 + paramInt2;
    int j = paramInt3 + paramInt4;
    charsProduced = 0;
    bytesConsumed = 0;
    int k = paramInt3;
    int m = paramInt1;
    int n;
    for (;;)
    {
      if (m >= i) { n = 0; break; }
      int i1 = sequenceLengths[(paramArrayOfByte[m] & 0xFF)];
      // The sequence's last byte sits at m+i1, so it must fall before the end. Otherwise return 1
      // with the lead byte unconsumed.
      if (m + i1 >= i) { n = 1; break; }
      // Invalid sequences stop with 3 even when replacement is on.
      if (!isValidSequence(paramArrayOfByte, m, i1 + 1)) { n = 3; break; }
      int i2 = 0;
      // Cases fall through, each folding in one more byte.
      switch (i1)
      {
      case 5:
        i2 = (i2 + (paramArrayOfByte[(m++)] & 0xFF)) << 6;
      case 4:
        i2 = (i2 + (paramArrayOfByte[(m++)] & 0xFF)) << 6;
      case 3:
        i2 = (i2 + (paramArrayOfByte[(m++)] & 0xFF)) << 6;
      case 2:
        i2 = (i2 + (paramArrayOfByte[(m++)] & 0xFF)) << 6;
      case 1:
        i2 = (i2 + (paramArrayOfByte[(m++)] & 0xFF)) << 6;
      case 0:
        i2 += (paramArrayOfByte[(m++)] & 0xFF);
      }
      i2 -= utf8Offsets[i1];
      // Checked after decoding, so m is rewound to the lead byte and the char is read again on the
      // next call.
      if (k >= j) { m -= i1 + 1; n = 2; break; }
      if (i2 <= 65535) {
        if ((i2 < 55296) || (i2 > 57343)) {
          if (paramArrayOfChar != null) paramArrayOfChar[k] = (char)i2;
          k++;
        }
        else {
          if (paramInt5 != 0) {
            if (paramArrayOfChar != null) paramArrayOfChar[k] = (char)65533;
            k++;
          } else {
            m -= i1 + 1; n = 3; break;
          }
        }
      }
      else if (i2 > 1114111) {
        if (paramInt5 != 0) {
          if (paramArrayOfChar != null) paramArrayOfChar[k] = (char)65533;
          k++;
        } else {
          n = 3; m -= i1 + 1; break;
        }
      }
      else {
        // Code points above the BMP are written as a surrogate pair
        if (k + 1 < j) {
          i2 -= 65536;
          if (paramArrayOfChar != null) {
            paramArrayOfChar[(k++)] = ((char)(55296 + (i2 >> 10)));
            paramArrayOfChar[(k++)] = ((char)(56320 + (i2 & 0x3FF)));
          } else { k += 2; }
        }
        else { m -= i1 + 1; n = 2; break;
        }
      }
    }
    bytesConsumed = (m - paramInt1);
    charsProduced = k -= paramInt3;
    return n;
  }
  
  // Checks the lead byte and the continuation bytes of a sequence of the given length
  private static boolean isValidSequence(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    // paramInt2 counts the lead byte too, and continuation bytes are checked from the last one
    // back.
    int i = paramArrayOfByte[paramInt1] & 0xFF;
    int j = paramInt1 + paramInt2;
    int k;
    switch (paramInt2)
    {
    case 1:
      if ((i >= 128) && (i < 194)) return false;
      return i <= 244;
    case 4:
      k = paramArrayOfByte[(--j)] & 0xFF;
      if ((k < 128) || (k > 191)) return false;
    case 3:
      k = paramArrayOfByte[(--j)] & 0xFF;
      if ((k < 128) || (k > 191)) return false;
    case 2:
      k = paramArrayOfByte[(--j)] & 0xFF;
      if (k > 191) {
        return false;
      }
      // The second byte's range depends on the lead. This rejects overlong forms after 224 and
      // 240, surrogates after 237 and values above U+10FFFF after 244.
      switch (i) {
      case 224:
        if (k < 160) return false;
        break;
      case 240:
        if (k < 144) return false;
        break;
      case 237:
        if ((k < 128) || (k > 159)) return false;
        break;
      case 244:
        if ((k < 128) || (k > 143)) return false;
        break;
      default:
        if (k < 128) return false;
        break;
      }

      if ((i >= 128) && (i < 194)) return false;
      return i <= 244;
    }
    // Leads 248-255 give lengths 5 and 6, which always fail here.
    return false;
  }

  @Override
  public int decode(byte[] paramArrayOfByte, int paramInt1, int paramInt2, char[] paramArrayOfChar, int paramInt3, int paramInt4, boolean paramBoolean)
  {
    // A false flag turns replacement on.
    return decodeUtf8(paramArrayOfByte, paramInt1, paramInt2, paramArrayOfChar, paramInt3, paramInt4, paramBoolean != true ? 1 : 0);
  }
  
  @Override
  public String getCharsetName() {
    return "UTF-8";
  }
}
