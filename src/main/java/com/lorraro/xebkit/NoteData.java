/*
 * Passed to NativeXeb.XEBHandleBrighten and XEBHandlePostil.
 */
package com.lorraro.xebkit;

public class NoteData {
    public int start_blockid;
    public int start_blockoset;
    public int end_blockoset;
}
