/*
 * Passed to NativeXeb.XEBReturnBookmarkInfo as its only argument.
 */
package com.lorraro.xebkit;

public class OffsetData {
    public long cur_page;
    public long total_page;
    public String strInfo;
    public int nFirstBlockID;
    public int nFirstOffSet;
    public int nLastBlockID;
    public int nLastOffSet;
}
