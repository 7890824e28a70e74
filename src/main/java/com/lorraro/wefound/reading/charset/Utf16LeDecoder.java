/*
 * Decodes little-endian UTF-16 by joining each byte pair low byte first into one char, so 0x41
 * 0x00 gives 'A'. Surrogates pass through unchanged, strict is ignored, and a null dst only
 * counts.
 */
package com.lorraro.wefound.reading.charset;

public class Utf16LeDecoder
extends BaseDecoder
{
  public Utf16LeDecoder()
  {
  }
  
  @Override
  public int decode(byte[] src, int srcOffset, int srcLen, char[] dst, int dstOffset, int dstLen, boolean strict)
  {
    int srcEnd = srcOffset + srcLen;
    int dstEnd = dstOffset + dstLen;
    int dstPos = dstOffset;
    int srcPos = srcOffset;
    for (;;)
    {
      if (srcPos >= srcEnd) { bytesConsumed = (srcPos - srcOffset); charsProduced = dstPos -= dstOffset; return 0; }
      // A lone last byte is left unconsumed with result 1, so it can be sent again at the start of
      // the next chunk.
      if (srcPos >= srcEnd - 1) { bytesConsumed = (srcPos - srcOffset); charsProduced = dstPos -= dstOffset; return 1; }
      if (dstPos >= dstEnd) { bytesConsumed = (srcPos - srcOffset); charsProduced = dstPos -= dstOffset; return 2; }
      if (dst != null) dst[dstPos] = (char)((src[(srcPos + 1)] & 0xFF) << 8 | src[srcPos] & 0xFF);
      dstPos++;
      srcPos += 2;
    }
  }
  
  @Override
  public String getCharsetName() {
    return "UTF-16LE";
  }
}
