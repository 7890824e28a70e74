package com.lorraro.wefound.reading.charset;

public abstract class BaseDecoder
{
  /**
   * Both counts are set by the last decode call and are relative to its offsets.
   */
  protected int bytesConsumed;
  protected int charsProduced;

  /**
   * Looks only for a byte order mark. The names returned match getCharsetName of the UTF decoders,
   * and anything else, including fewer than two bytes, is UNKNOWN.
   */
  public static String detectCharset(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
    String str = "UNKNOWN";
    if (paramInt2 < 2) {
      str = "UNKNOWN";
    } else {
      if ((paramArrayOfByte[paramInt1] == -2) && (paramArrayOfByte[(paramInt1 + 1)] == -1)) {
        str = "UTF-16BE";
      } else if ((paramArrayOfByte[paramInt1] == -1) && (paramArrayOfByte[(paramInt1 + 1)] == -2)) {
        str = "UTF-16LE";
      } else if ((paramArrayOfByte[paramInt1] == -17) && (paramInt2 > 2) && (paramArrayOfByte[(paramInt1 + 1)] == -69) && (paramArrayOfByte[(paramInt1 + 2)] == -65))
        str = "UTF-8";
      else
        str = "UNKNOWN";
    }
    return str;
  }
  
  // Returns 0 when the input is used up, 1 when it ends inside a character,
  // 2 when the output is full and 3 on malformed input
  public abstract int decode(byte[] paramArrayOfByte, int paramInt1, int paramInt2, char[] paramArrayOfChar, int paramInt3, int paramInt4, boolean paramBoolean);
  
  public int getBytesConsumed() {
    return this.bytesConsumed;
  }
  
  public int getCharsProduced() {
    return this.charsProduced;
  }
  
  public abstract String getCharsetName();
}
