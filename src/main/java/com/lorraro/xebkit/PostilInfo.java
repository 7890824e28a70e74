/*
 * Array elements returned by NativeXeb.XEBGetPostilData.
 */
package com.lorraro.xebkit;

public class PostilInfo {
    public int postil_id;
    public int start_blockid;
    public int start_blockoset;
    public int end_blockoset;
    public String postil_name;
    public long page_id;
}
