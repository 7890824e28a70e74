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
  public static String detectCharset(byte[] bytes, int offset, int length) {
    String charsetName = "UNKNOWN";
    if (length < 2) {
      charsetName = "UNKNOWN";
    } else {
      if ((bytes[offset] == -2) && (bytes[(offset + 1)] == -1)) {
        charsetName = "UTF-16BE";
      } else if ((bytes[offset] == -1) && (bytes[(offset + 1)] == -2)) {
        charsetName = "UTF-16LE";
      } else if ((bytes[offset] == -17) && (length > 2) && (bytes[(offset + 1)] == -69) && (bytes[(offset + 2)] == -65))
        charsetName = "UTF-8";
      else
        charsetName = "UNKNOWN";
    }
    return charsetName;
  }
  
  // Returns 0 when the input is used up, 1 when it ends inside a character,
  // 2 when the output is full and 3 on malformed input
  public abstract int decode(byte[] bytes, int offset, int length, char[] dst, int dstOffset, int dstLen, boolean strict);
  
  public int getBytesConsumed() {
    return this.bytesConsumed;
  }
  
  public int getCharsProduced() {
    return this.charsProduced;
  }
  
  public abstract String getCharsetName();
}
