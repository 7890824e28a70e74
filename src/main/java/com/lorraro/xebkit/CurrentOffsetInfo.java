/*
 * Passed to NativeXeb.XEBReturnOffsetInfo as its only argument.
 */
package com.lorraro.xebkit;

public class CurrentOffsetInfo {
    public int nBlockID;
    public int nOffSet;
}
