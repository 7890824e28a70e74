package com.lorraro.wefound.reading.charset;

/**
 * Two bytes per char, high byte first, so 0x00 0x41 gives 'A'. Surrogates pass through unpaired
 * and the flag is ignored.
 */
public class Utf16BeDecoder
extends BaseDecoder
{
  public Utf16BeDecoder()
  {
  }
  
  @Override
  public int decode(byte[] paramArrayOfByte, int paramInt1, int paramInt2, char[] paramArrayOfChar, int paramInt3, int paramInt4, boolean paramBoolean)
  {
    int i = paramInt1 + paramInt2;
    int j = paramInt3 + paramInt4;
    int k = paramInt3;
    int m = paramInt1;
    for (;;)
    {
      if (m >= i) { int i1 = 0; bytesConsumed = (m - paramInt1); charsProduced = k -= paramInt3; return i1; }
      if (m >= i - 1) { int i2 = 1; bytesConsumed = (m - paramInt1); charsProduced = k -= paramInt3; return i2; }
      if (k >= j) { int n = 2; bytesConsumed = (m - paramInt1); charsProduced = k -= paramInt3; return n; }
      // With a null output array only the counts advance.
      if (paramArrayOfChar != null) paramArrayOfChar[k] = (char)((paramArrayOfByte[m] & 0xFF) << 8 | paramArrayOfByte[(m + 1)] & 0xFF);
      m += 2;
      k++;
    }
  }
  
  @Override
  public String getCharsetName() {
    return "UTF-16BE";
  }
}
