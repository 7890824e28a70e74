/*
 * Returned as an array by XEBGetCatalogData and passed to XEBGotoCatalogPage.
 */
package com.lorraro.xebkit;

public class CatalogInfo {
    public String catalog_name;
    public byte[] anchor_name;
    public int anchor_blockid;
}
