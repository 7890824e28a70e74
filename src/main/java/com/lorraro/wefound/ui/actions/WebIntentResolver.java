/*
 * Maps the page ids "page_web" and "page_web_bookread", ignoring case, to their web page activity
 * classes by name through IntentHelper. Every other page id is left to PageIntentResolver.
 */
package com.lorraro.wefound.ui.actions;

import android.app.Activity;
import android.content.Intent;

import com.lorraro.wefound.ui.IntentHelper;

public class WebIntentResolver extends PageIntentResolver {
	@Override
	public Intent createIntent(Activity context, String pageId,
			String parentPageId, String url, String query) {
		Intent intent = null;
		
		String strTarget = null;
		boolean bHandled = false;
		
		if (pageId.equalsIgnoreCase("page_web")) {
			strTarget = "com.lorraro.wefound.ui.ebook.activity.BookWebPage";
			bHandled = true;
		}
		else if (pageId.equalsIgnoreCase("page_web_bookread")) {
			strTarget = "com.lorraro.wefound.ui.ebook.activity.BookReadWebPage";
			bHandled = true;
		}
		
		if (bHandled && strTarget != null) {
			intent = IntentHelper.createIntentForClass(
					context, strTarget, pageId, parentPageId, url, query);
		}
		
		// Super also gets the call when a matched id gets no intent from IntentHelper.
		if (intent == null) {
			intent = super.createIntent(context, pageId, parentPageId, url, query);
		}
		
		return intent;
	}
}
