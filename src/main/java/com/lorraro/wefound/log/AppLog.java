/*
 * Writes debug, info and warning messages to the Android log under one tag, adding the calling
 * class and method to the end of each message.
 */
package com.lorraro.wefound.log;

import android.util.Log;

public class AppLog {

	private static boolean silent = false;

	
	public static void debug(String message) {
		if(isEnabled()) {
			Log.d("WeFound", formatMessage(message));
		}
	}

	private static boolean isEnabled() {
		return !silent;
	}
	
	public static void info(String message) {
		if(isEnabled()) {
			Log.i("WeFound", formatMessage(message));
		}
	}
	
	public static void warn(String message) {
		if(isEnabled()) {
			Log.w("WeFound", formatMessage(message));
		}
	}
	
	private static String formatMessage(String message) {
		// Index 2 skips formatMessage and the debug/info/warn method that called it. So info("x")
		// called from Foo.bar() logs "x : Foo.bar()", using the full class name.
		StackTraceElement element = new Throwable().fillInStackTrace().getStackTrace()[2];
		StringBuffer buffer = new StringBuffer();
		buffer.append(message).append(" : ").append(element.getClassName()).append(".").append(element.getMethodName()).append("()");
		return buffer.toString();
	}

}
