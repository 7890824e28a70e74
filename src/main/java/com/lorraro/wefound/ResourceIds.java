/*
 * Holds three fixed int arrays, of five, one and eight entries, as public constants for other code
 * to pass or index.
 */
package com.lorraro.wefound;

public final class ResourceIds {
    public static final int[] TAB_ATTRS = new int[]{
            2130771968,
            2130771969,
            2130771970,
            2130771971,
            2130771972};

    public static final int[] ANDROID_ATTRS = new int[]{
            16842828};

    public static final int[] CUSTOM_ATTRS = new int[]{
            2130771973,
            2130771974,
            2130771975,
            2130771976,
            2130771977,
            2130771978,
            2130771979,
            2130771980};
}
