/*
 * Array elements returned by NativeXeb.XEBGetBrightenData.
 */
package com.lorraro.xebkit;

public class BriInfo {
    public int bri_id;
    public int start_blockid;
    public int start_blockoset;
    public int end_blockoset;
    public String bri_name;
    public int bri_color;
    public long page_id;
}
