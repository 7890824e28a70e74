/*
 * Drives the reading page's loading overlay through the PageUpdateCallback calls show, setMessage
 * and dismiss. show asks the reading view for display data, passing back the holder from the
 * previous call, and colors the overlay to match the page background. The title and author panel
 * appears only after setPanelShown(true). dismiss hides both layouts and resets the flag, so
 * setPanelShown must be called again before each showing of the panel.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.view.View;

import com.lorraro.wefound.reading.widget.BitmapHolder;
import com.lorraro.widget.PageUpdateCallback;

class ReadPageUpdater
implements PageUpdateCallback {
	final BaseBookReadPage page;
	BitmapHolder pageRenderData;
	boolean panelShown;

	public ReadPageUpdater(BaseBookReadPage page) {
		this.page = page;
		this.panelShown = false;
	}

	@Override
	public void show() {
		if (!this.panelShown) {
			this.page.infoLayout.setVisibility(View.GONE);
		}
		// A null result skips all drawing below, and the next show then passes null back in.
		this.pageRenderData = this.page.readingView.prepareDisplayState(this.pageRenderData);
		if (this.pageRenderData != null) {
			this.page.backgroundView.setImageBitmap(this.pageRenderData.background);
			this.page.backgroundEdgeView.setImageBitmap(this.pageRenderData.backgroundEdge);
			int fontColor = this.pageRenderData.fontColor;
			int titleColor = this.pageRenderData.titleColor;
			if (this.panelShown) {
				this.page.titleText.setTextColor(fontColor);
				this.page.titleText.setText(this.page.book != null ? this.page.book.getDisplayTitle() : "");
				this.page.creatorText.setTextColor(titleColor);
				this.page.creatorText.setText(this.page.book != null ? this.page.book.author : "");
			}
			this.page.loadingText.setTextColor(fontColor);
			// Whenever display data is returned, loadingProgressNight is shown and loadingProgress
			// is hidden.
			this.page.loadingProgressNight.setVisibility(View.VISIBLE);
			this.page.loadingProgress.setVisibility(View.GONE);
			if (this.panelShown) {
				this.page.infoLayout.setVisibility(View.VISIBLE);
			}
			this.page.loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setMessage(CharSequence message) {
		this.page.loadingText.setText(message);
	}

	public void setPanelShown(boolean shown) {
		this.panelShown = shown;
	}

	@Override
	public void dismiss() {
		this.page.infoLayout.setVisibility(View.GONE);
		this.page.loadingLayout.setVisibility(View.GONE);
		this.panelShown = false;
	}

	/**
	 * The holder reference is kept and handed back to prepareDisplayState on the next show.
	 */
	public void refreshPageImage() {
		if (this.pageRenderData != null) {
			this.pageRenderData.recycle();
		}
	}
}
