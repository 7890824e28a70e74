/*
 * Defines a single method that maps one text string to another.
 */
package com.lorraro.wefound.ebook.dal;

public interface UrlTransformer {
	String transform(String text);
}
