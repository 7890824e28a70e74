/*
 * A single test that says whether a string value is accepted.
 */
package com.lorraro.wefound.ebook.model;

public interface StringFilter
{
    boolean accept(String value);
}
