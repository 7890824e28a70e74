/*
 * Exposes one byte array as a one-row, one-column cursor named "_file". The cursor creates its own
 * window and keeps it.
 */
package com.lorraro.wefound.ebook.dal;

import android.database.AbstractWindowedCursor;
import android.database.CursorWindow;

public class BlobCursor extends AbstractWindowedCursor {
	public BlobCursor() {
		mWindow = new CursorWindow(false);
		mWindow.setNumColumns(1);
	}

	/**
	 * Row 0 is allocated on the first call, and later calls overwrite that same cell, so the count
	 * never goes above one. Returns false when there is no window or the row cannot be allocated.
	 */
	public boolean fillBlob(final byte[] blob) {
		if (mWindow == null) {
			return false;
		}
		if (mWindow.getNumRows() == 0) {
			if (!mWindow.allocRow()) {
				return false;
			}
		}
		mWindow.putBlob(blob, 0, 0);
		return true;
	}

	@Override
	public String[] getColumnNames() {
		return new String[] { "_file" };
	}

	@Override
	public int getCount() {
		if (mWindow != null) {
			return mWindow.getNumRows();
		}
		return 0;
	}

	@Override
	public void setWindow(CursorWindow window) {
		// The cursor keeps its own window; a window handed in is closed.
		if (window != null) {
			window.close();
		}
	}
}
