package com.lorraro.wefound.ui2;

import com.lorraro.util.Transliterator;
import com.lorraro.wefound.ebook.dal.UrlTransformer;

class AppPathProvider implements UrlTransformer {
	final BaseApp app;
	
	AppPathProvider(BaseApp app) {
		this.app = app;
	}
	
	/**
	 * Every text goes through Transliterator; its result is returned as is.
	 */
	@Override
	public String transform(String text) {		
		return Transliterator.transliterate(text);
	}
}
