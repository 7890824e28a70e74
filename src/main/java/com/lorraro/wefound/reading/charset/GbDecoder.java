/*
 * Decodes GB-family bytes into UTF-16 chars in resumable chunks. decode walks the input, asks
 * charLength how many bytes the next character takes, and hands complete characters to decodeChar.
 * decodeChar maps two-byte codes through a static table shared by all instances, or by arithmetic
 * once setGbk(true) is called. Each decode call runs loadTable, which reads the table from an app
 * resource only while it is still null, so WeFoundEnvironment.appContext must be set before the
 * first decode. Progress is left in the inherited counters.
 */
package com.lorraro.wefound.reading.charset;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.WeFoundEnvironment;

import java.io.DataInputStream;

public class GbDecoder
extends BaseDecoder
{
  /**
   * Selects the arithmetic branch in decodeChar instead of the table; it is false until setGbk is
   * called.
   */
  private boolean gbk;
  /**
   * Filled by loadTable and read by decodeChar, with two bytes per entry.
   */
  private static byte[] gb2312Table;

  // Returns the byte length of the character at offset, 0 if more input is needed, -1 if invalid
  private int charLength(byte[] bytes, int offset, int available)
  {
    int length = 1;
    int lead;
    int invalid = 0;
    if (available == 0) {
      length = 0;
      invalid = 0; } 
    else {
      lead = bytes[offset] & 0xFF;
      if (lead <= 127)
        invalid = 0;
      else if ((lead < 129) || (lead > 254)) {
        invalid = 1;
      }
      else
      {
        if (available < 2) {
          invalid = 0;
          length = 0;
        } 
        else
        {
          int second = bytes[(offset + 1)] & 0xFF;
          // A second byte of 64..126 or 128..254 makes a two-byte code, while 48..57 starts a
          // four-byte code whose third and fourth bytes are checked below.
          if (((second >= 64) && (second <= 126)) || ((second >= 128) && (second <= 254)))
          {
            length = 2;
          } else {
            if ((second >= 48) && (second <= 57))
            {
              // A four-byte code split across chunks asks for more input instead of failing.
              if (available < 4)
              {
                length = 0;
              } else
              {
                int third = bytes[(offset + 2)] & 0xFF;
                if ((third < 129) || (third > 254))
                {
                  invalid = 1;
                } else
                {
                  int fourth = bytes[(offset + 3)] & 0xFF;
                  if ((fourth < 48) || (fourth > 57))
                  {
                    invalid = 1;
                  }
                  else {
                    length = 4;
                    invalid = 0;
                  }
                }
              }
            }
            else
            {
              invalid = 1;
            }
          }
        }
      }
    }
    return invalid != 0 ? -1 : length;
  }

  public static void loadTable()
  {
    try
    {
      if (gb2312Table == null)
      { 
          DataInputStream in = new DataInputStream(WeFoundEnvironment.appContext.getResources().openRawResource(R.raw.gb2312));
          
        // Kept only once it is read whole, so a failed read is tried again on the next call.
        byte[] table = new byte[15228];
        in.readFully(table);
        in.close();
        gb2312Table = table;
      }
    } catch (Exception e) {
      // Any failure, including a short resource that makes readFully throw EOFException, reaches
      // the caller of decode as an unchecked exception.
      throw new RuntimeException("Error loading conversion table: ");
    }
  }

  private char decodeChar(byte[] bytes, int offset, int length)
  {
    int lead;
    int trail;
    char c = 65533;
    // Four-byte codes match neither branch and come out as U+FFFD.
    if (length == 2) {
      lead = bytes[offset] & 0xFF;
      trail = bytes[(offset + 1)] & 0xFF;
      if (!this.gbk) {
        // The table skips the six unused rows after 0xAF
        if (lead > 175) {
          lead -= 6;
        }
        if ((lead >= 161) && (trail >= 161)) {
          // Two bytes per entry, low byte first: 0xB0 0xA1 becomes row 170, index = 9*94 = 846, offset
          // 1692.
          int index = (lead - 161) * 94 + (trail - 161);
          index *= 2;
          // Codes past the end of the table also stay U+FFFD.
          if ((index >= 0) && (index + 1 < gb2312Table.length)) {
            c = (char)((gb2312Table[index] & 0xFF) + ((gb2312Table[(index + 1)] & 0xFF) << 8));
          }
        }
      } else if ((lead >= 176) && (trail >= 161)) {
        // Example: lead 176 with trail 161 gives 256. A lead or trail below these bounds leaves
        // U+FFFD.
        c = (char)((lead - 176) * 94 + trail - 161 + 256);
      }
    }
    else if (length == 1) {
      c = (char)(bytes[offset] & 0xFF);
    }
    return c;
  }

  @Override
  public int decode(byte[] src, int srcOffset, int srcLen, char[] dst, int dstOffset, int dstLen, boolean strict)
  {
    BoundsChecks.checkArrayRange(src, srcOffset, srcLen);
    BoundsChecks.checkOffsetLength(dstOffset, dstLen);
    loadTable();
    int srcEnd = srcOffset + srcLen;
    int dstEnd = dstOffset + dstLen;
    int dstPos = dstOffset;
    int srcPos = srcOffset;
    for (;;)
    {
      // Each exit records progress relative to the offsets, so the caller can resume at srcOffset
      // + bytesConsumed.
      if (srcPos >= srcEnd) { bytesConsumed = (srcPos - srcOffset); charsProduced = dstPos -= dstOffset; return 0; }
      int length = charLength(src, srcPos, srcEnd - srcPos);
      if (length == 0) { bytesConsumed = (srcPos - srcOffset); charsProduced = dstPos -= dstOffset; return 1; }
      if (length == -1) {
        // In strict mode an invalid lead stops here without being consumed. Otherwise that single
        // byte is skipped and replaced with U+FFFD.
        if (strict) { bytesConsumed = (srcPos - srcOffset); charsProduced = dstPos -= dstOffset; return 3; }
        if (dstPos >= dstEnd) { bytesConsumed = (srcPos - srcOffset); charsProduced = dstPos -= dstOffset; return 2; }
        srcPos++;
        // A null dst only counts the chars, and the branch below does the same.
        if (dst != null) dst[dstPos] = 65533; dstPos++;
      }
      else {
        // Room is checked before any bytes are consumed, so an output-full return never drops a
        // decoded character.
        if (dstPos >= dstEnd) { bytesConsumed = (srcPos - srcOffset); charsProduced = dstPos -= dstOffset; return 2; }
        if (dst != null) dst[dstPos] = decodeChar(src, srcPos, length); dstPos++;
        srcPos += length;
      }
    }
  }
  
  @Override
  public String getCharsetName() {
    return "GB";
  }
  
  public void setGbk(boolean gbk) {
    this.gbk = gbk;
  }
}
