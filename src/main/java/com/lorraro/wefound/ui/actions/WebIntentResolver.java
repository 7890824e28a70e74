package com.lorraro.wefound.ui.actions;

import android.app.Activity;
import android.content.Intent;

import com.lorraro.wefound.ui.IntentHelper;

public class WebIntentResolver extends PageIntentResolver {
	@Override
	public Intent createIntent(Activity context, String PageId,
			String ParentPageId, String Url, String query) {
		Intent intent = null;
		
		String strTarget = null;
		boolean bHandled = false;
		
		if (PageId.equalsIgnoreCase("page_web")) {
			strTarget = "com.lorraro.wefound.ui.ebook.activity.BookWebPage";
			bHandled = true;
		}
		else if (PageId.equalsIgnoreCase("page_web_bookread")) {
			strTarget = "com.lorraro.wefound.ui.ebook.activity.BookReadWebPage";
			bHandled = true;
		}
		
		if (bHandled && strTarget != null) {
			intent = IntentHelper.createIntentForClass(
					context, strTarget, PageId, ParentPageId, Url, query);
		}
		
		if (intent == null) {
			intent = super.createIntent(context, PageId, ParentPageId, Url, query);
		}
		
		return intent;
	}
}
