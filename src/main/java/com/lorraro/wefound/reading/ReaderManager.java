/*
 * Static front that forwards each call to the single ReaderFactory installed with setFactory.
 * Every call returns null while no factory is set, and a later setFactory replaces the earlier
 * factory for all callers.
 */
package com.lorraro.wefound.reading;

public class ReaderManager {
	private static ReaderFactory factory;

	public static BookReader getReader(String filePath) {
		if (factory != null) {
			return factory.createReader(filePath);
		}
		return null;
	}
	
	
	public static void setFactory(ReaderFactory factory) {
		ReaderManager.factory = factory;
	}
	

	public static ReadState getReadState(String url) {
		if (factory != null) {
			return factory.getReadState(url);
		}
		return null;
	}
	
	
	public static String getBookCover(String url) {
		if (factory != null) {
			return factory.getBookCover (url);
		}
		return null;
	}
	
	public static String getBookThumbnail(String url) {
		if (factory != null) {
			return factory.getBookThumbnail(url);
		}
		return null;
	}
}
