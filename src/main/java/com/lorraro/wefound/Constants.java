/*
 * Declares an empty final class with no members.
 */
package com.lorraro.wefound;

public final class Constants {
}
