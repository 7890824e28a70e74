/*
 * Runs on a background thread after a completed payment. If the page's activity is still live and
 * it still holds a book, it calls BookApi.fetchBookListByKeyword with that book's name, author and
 * creator.
 */
package com.lorraro.wefound.ui.actions;

import com.lorraro.wefound.ebook.dal.BookApi;

import java.text.SimpleDateFormat;
import java.util.Date;

class AccessRecordTask implements Runnable {
	final DownloadCallback owner;
	
	AccessRecordTask(DownloadCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.page.activity != null && !owner.page.activity.isFinishing() && owner.page.book != null) {
			BookApi api = new BookApi(owner.page.activity);
			// The fourth argument is the current local time as a 17-digit string, from the year
			// down to milliseconds.
			api.fetchBookListByKeyword(owner.page.book.getName(), owner.page.book.getAuthor(), owner.page.book.getCreator(), new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()), 0);
		}
	}
}
