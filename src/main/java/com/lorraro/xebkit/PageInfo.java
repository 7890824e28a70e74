/*
 * Passed to XEBGetPageInfo and XEBGetCurrentPageInfo as an argument.
 */
package com.lorraro.xebkit;

public class PageInfo {
    public long cur_page;
    public long total_page;
}
