/*
 * Passed to XEBGetClickNoteData and XEBCurrentSelectNoteType.
 */
package com.lorraro.xebkit;

public class SelectContentID {
    public int bri_id;
    public int postil_id;
}
