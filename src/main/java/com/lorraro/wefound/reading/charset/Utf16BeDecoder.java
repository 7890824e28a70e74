/*
 * Decodes big-endian UTF-16 by joining each byte pair high byte first into one char, so 0x00 0x41
 * gives 'A'. Surrogates pass through unchanged, strict is ignored, and a null dst only counts.
 */
package com.lorraro.wefound.reading.charset;

public class Utf16BeDecoder
extends BaseDecoder
{
  public Utf16BeDecoder()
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
      // An odd trailing byte is left unconsumed with result 1, so the next chunk can complete the
      // pair.
      if (srcPos >= srcEnd - 1) { bytesConsumed = (srcPos - srcOffset); charsProduced = dstPos -= dstOffset; return 1; }
      if (dstPos >= dstEnd) { bytesConsumed = (srcPos - srcOffset); charsProduced = dstPos -= dstOffset; return 2; }
      if (dst != null) dst[dstPos] = (char)((src[srcPos] & 0xFF) << 8 | src[(srcPos + 1)] & 0xFF);
      srcPos += 2;
      dstPos++;
    }
  }
  
  @Override
  public String getCharsetName() {
    return "UTF-16BE";
  }
}
