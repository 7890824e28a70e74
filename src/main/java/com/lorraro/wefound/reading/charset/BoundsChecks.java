/*
 * Validates offset and length arguments before buffer access, throwing IndexOutOfBoundsException
 * with no message at the first check that fails.
 */
package com.lorraro.wefound.reading.charset;

public class BoundsChecks
{
  public static void checkOffsetLength(int offset, int length)
  {
    if (offset < 0) throw new IndexOutOfBoundsException();
    if (length < 0) throw new IndexOutOfBoundsException();
    // A sum above Integer.MAX_VALUE wraps negative, so this catches an overflow that the separate
    // checks let through.
    if (offset + length < 0) throw new IndexOutOfBoundsException();
  }
  
  public static void checkArrayRange(byte[] array, int offset, int length)
  {
    if (offset < 0) throw new IndexOutOfBoundsException();
    if (offset > array.length) throw new IndexOutOfBoundsException();
    if (length < 0) throw new IndexOutOfBoundsException();
    if (offset + length > array.length) throw new IndexOutOfBoundsException();
    if (offset + length < 0) throw new IndexOutOfBoundsException();
  }
}
