package com.lorraro.wefound.reading.charset;

/**
 * Two bytes per char, low byte first, so 0x41 0x00 gives 'A'. Surrogates pass through unpaired and
 * the flag is ignored.
 */
public class Utf16LeDecoder
extends BaseDecoder
{
  public Utf16LeDecoder()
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
      if (m >= i) { int i2 = 0; bytesConsumed = (m - paramInt1); charsProduced = k -= paramInt3; return i2; }
      // A lone last byte is left unconsumed, to be resent with the next call's input.
      if (m >= i - 1) { int i1 = 1; bytesConsumed = (m - paramInt1); charsProduced = k -= paramInt3; return i1; }
      if (k >= j) { int n = 2; bytesConsumed = (m - paramInt1); charsProduced = k -= paramInt3; return n; }
      if (paramArrayOfChar != null) paramArrayOfChar[k] = (char)((paramArrayOfByte[(m + 1)] & 0xFF) << 8 | paramArrayOfByte[m] & 0xFF);
      k++;
      m += 2;
    }
  }
  
  @Override
  public String getCharsetName() {
    return "UTF-16LE";
  }
}
