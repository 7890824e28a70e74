/*
 * Clears the shared reading state, then opens the catalog page for the current book with request
 * code 4 and the catalog title. The state is cleared even when pageTracker is null and no page
 * opens.
 */
package com.lorraro.wefound.ui.ebook.reading;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.WeFoundEnvironment;

class CatalogOpenRunnable
implements Runnable {
	final BaseBookReadPage page;

	CatalogOpenRunnable(BaseBookReadPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		WeFoundEnvironment.clearReadingState();
		if (this.page.pageTracker != null) {
			this.page.pageTracker.openActivityForResult("page_booknav", null, this.page.bookId, this.page.getString(R.string.info_catalog), 4);
		}
	}
}
