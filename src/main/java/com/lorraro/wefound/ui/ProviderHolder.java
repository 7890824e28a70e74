/*
 * A single static slot for the UiProvider. It is null until setProvider is called.
 */
package com.lorraro.wefound.ui;

public class ProviderHolder {
	private static UiProvider provider = null;
	
	public static UiProvider getProvider() {
		return provider;
	}
	
	public static void setProvider(UiProvider p) {
		provider = p;
	}

}
