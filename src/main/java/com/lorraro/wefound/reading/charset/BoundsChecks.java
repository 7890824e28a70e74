package com.lorraro.wefound.reading.charset;

public class BoundsChecks
{
  public static void checkOffsetLength(int paramInt1, int paramInt2)
  {
    if (paramInt1 < 0) throw new IndexOutOfBoundsException();
    if (paramInt2 < 0) throw new IndexOutOfBoundsException();
    // A negative sum means offset plus length overflowed int.
    if (paramInt1 + paramInt2 < 0) throw new IndexOutOfBoundsException();
  }
  
  public static void checkArrayRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    if (paramInt1 < 0) throw new IndexOutOfBoundsException();
    if (paramInt1 > paramArrayOfByte.length) throw new IndexOutOfBoundsException();
    if (paramInt2 < 0) throw new IndexOutOfBoundsException();
    // The range must also end inside the array.
    if (paramInt1 + paramInt2 > paramArrayOfByte.length) throw new IndexOutOfBoundsException();
    if (paramInt1 + paramInt2 < 0) throw new IndexOutOfBoundsException();
  }
}
