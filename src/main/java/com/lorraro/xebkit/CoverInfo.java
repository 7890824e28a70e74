/*
 * Returned by NativeXeb.XEBSaveCoverImage, holding the image size and its bytes.
 */
package com.lorraro.xebkit;

public class CoverInfo {
    public long image_size;
    public byte[] image_data;
}
