package com.lorraro.wefound.reading.charset;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.WeFoundEnvironment;

import java.io.DataInputStream;

public class GbDecoder
extends BaseDecoder
{
  private boolean gbk;
  private static byte[] gb2312Table;

  // Returns the byte length of the character at paramInt1, 0 if more input is needed, -1 if invalid
  private int charLength(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    int i = 1;
    int j;
    int k = 0;
    if (paramInt2 == 0) {
      i = 0;
      k = 0; } 
    else {
      j = paramArrayOfByte[paramInt1] & 0xFF;
      if (j <= 127)
        k = 0;
      else if ((j < 129) || (j > 254)) {
        k = 1;
      }
      else
      {
        if (paramInt2 < 2) {
          k = 0;
          i = 0;
        } 
        else
        {
          int m = paramArrayOfByte[(paramInt1 + 1)] & 0xFF;
          // Trail bytes 64-126 or 128-254 make a two-byte char. A digit 48-57 starts a four-byte
          // form that needs a third byte of 129-254 and then another digit.
          if (((m >= 64) && (m <= 126)) || ((m >= 128) && (m <= 254)))
          {
            i = 2;
          } else {
            if ((m >= 48) && (m <= 57))
            {
              if (paramInt2 < 4)
              {
                i = 0;
              } else
              {
                int n = paramArrayOfByte[(paramInt1 + 2)] & 0xFF;
                if ((n < 129) || (n > 254))
                {
                  k = 1;
                } else
                {
                  int i1 = paramArrayOfByte[(paramInt1 + 3)] & 0xFF;
                  if ((i1 < 48) || (i1 > 57))
                  {
                    k = 1;
                  }
                  else {
                    i = 4;
                    k = 0;
                  }
                }
              }
            }
            else
            {
              k = 1;
            }
          }
        }
      }
    }
    return k != 0 ? -1 : i;
  }

  public static void loadTable()
  {
    try
    {
      // Loaded once into a shared static array of 15228 bytes, two per char.
      if (gb2312Table == null)
      { 
          DataInputStream localDataInputStream = new DataInputStream(WeFoundEnvironment.appContext.getResources().openRawResource(R.raw.gb2312));
          
        // Kept only once it is read whole, so a failed read is tried again on the next call.
        byte[] table = new byte[15228];
        localDataInputStream.readFully(table);
        localDataInputStream.close();
        gb2312Table = table;
      }
    } catch (Exception localException) {
      throw new RuntimeException("Error loading conversion table: ");
    }
  }

  private char decodeChar(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    int i;
    int j;
    char c = 65533;
    // Four-byte chars match neither branch and decode as U+FFFD.
    if (paramInt2 == 2) {
      i = paramArrayOfByte[paramInt1] & 0xFF;
      j = paramArrayOfByte[(paramInt1 + 1)] & 0xFF;
      if (!this.gbk) {
        // The table skips the six unused rows after 0xAF
        if (i > 175) {
          i -= 6;
        }
        if ((i >= 161) && (j >= 161)) {
          // Two bytes per entry, low byte first: 0xB0 0xA1 becomes row 170, k = 9*94 = 846, offset
          // 1692.
          int k = (i - 161) * 94 + (j - 161);
          k *= 2;
          // Pairs outside the table stay U+FFFD.
          if ((k >= 0) && (k + 1 < gb2312Table.length)) {
            c = (char)((gb2312Table[k] & 0xFF) + ((gb2312Table[(k + 1)] & 0xFF) << 8));
          }
        }
      } else if ((i >= 176) && (j >= 161)) {
        // No table is used here: 0xB0 0xA1 gives 256, and leads below 176 or trails below 161 give
        // U+FFFD.
        c = (char)((i - 176) * 94 + j - 161 + 256);
      }
    }
    else if (paramInt2 == 1) {
      c = (char)(paramArrayOfByte[paramInt1] & 0xFF);
    }
    return c;
  }

  @Override
  public int decode(byte[] paramArrayOfByte, int paramInt1, int paramInt2, char[] paramArrayOfChar, int paramInt3, int paramInt4, boolean paramBoolean)
  {
    BoundsChecks.checkArrayRange(paramArrayOfByte, paramInt1, paramInt2);
    BoundsChecks.checkOffsetLength(paramInt3, paramInt4);
    // Runs even in gbk mode, so an unreadable resource makes every call throw RuntimeException.
    loadTable();
    int i = paramInt1 + paramInt2;
    int j = paramInt3 + paramInt4;
    int k = paramInt3;
    int m = paramInt1;
    for (;;)
    {
      if (m >= i) { int i1 = 0; bytesConsumed = (m - paramInt1); charsProduced = k -= paramInt3; return i1; }
      int n = charLength(paramArrayOfByte, m, i - m);
      if (n == 0) { int i2 = 1; bytesConsumed = (m - paramInt1); charsProduced = k -= paramInt3; return i2; }
      if (n == -1) {
        // A true flag stops with 3. Otherwise one byte is skipped and U+FFFD is written.
        if (paramBoolean) { int i3 = 3; bytesConsumed = (m - paramInt1); charsProduced = k -= paramInt3; return i3; }
        if (k >= j) { int i4 = 2; bytesConsumed = (m - paramInt1); charsProduced = k -= paramInt3; return i4; }
        m++;
        if (paramArrayOfChar != null) paramArrayOfChar[k] = 65533; k++;
      }
      else {
        if (k >= j) { int i5 = 2; bytesConsumed = (m - paramInt1); charsProduced = k -= paramInt3; return i5; }
        if (paramArrayOfChar != null) paramArrayOfChar[k] = decodeChar(paramArrayOfByte, m, n); k++;
        m += n;
      }
    }
  }
  
  @Override
  public String getCharsetName() {
    return "GB";
  }
  
  public void setGbk(boolean paramBoolean) {
    this.gbk = paramBoolean;
  }
}
