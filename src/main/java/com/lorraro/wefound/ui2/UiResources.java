/*
 * Declares an empty final class that has no members at all.
 */
package com.lorraro.wefound.ui2;

public final class UiResources {
    
}
