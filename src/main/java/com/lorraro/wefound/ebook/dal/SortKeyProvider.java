package com.lorraro.wefound.ebook.dal;

public interface SortKeyProvider {
	String transform(String text);
}
