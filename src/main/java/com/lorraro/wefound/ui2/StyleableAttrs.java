/*
 * Holds three public int arrays of attribute ids, with five, one and eight entries, as constants
 * and no behavior.
 */
package com.lorraro.wefound.ui2;

public final class StyleableAttrs { 
    public static final int[] styleAttrs =
    {
		2130771968,
		2130771969,
		2130771970,
		2130771971,
		2130771972
    };
    
    public static final int[] androidStyleAttrs =
    {
		16842828
    };
    
    public static final int[] textAttrs =
    {
		2130771973,
		2130771974,
		2130771975,
		2130771976,
		2130771977,
		2130771978,
		2130771979,
		2130771980
    };
}
