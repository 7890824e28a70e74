/*
 * Reloads the presenter's page when a broadcast carries "bNeedRefresh" set to true, as the scan
 * broadcast does. Nothing happens while the activity is missing or finishing.
 */
package com.lorraro.wefound.ebook.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver {
	final BookListPresenter presenter;
	
	RefreshReceiver(BookListPresenter presenter) {
		super();
		this.presenter = presenter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			boolean refresh = intent.getBooleanExtra(
					"bNeedRefresh", false);
			if(refresh && presenter.activity != null) {
				if(!presenter.activity.isFinishing() && presenter.pageListener != null) {
					presenter.pageListener.reloadPageId();
				}
			}
		}
	}
}
