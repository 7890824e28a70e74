/*
 * Ties toolbar visibility to a queue: any change to the queue shows the toolbar, and an emptied
 * queue hides it.
 */
package com.lorraro.wefound.ui.ebook.reading;

import com.lorraro.widget.QueueListener;

class ToolbarVisibilityListener implements QueueListener {
    final BaseBookReadPage page;

    ToolbarVisibilityListener(BaseBookReadPage page) {
        this.page = page;
    }

    @Override
    public void onQueueEmpty() {
        page.setToolbarVisible(false);
    }

    @Override
    public void onQueueChanged() {
        page.setToolbarVisible(true);
    }
}
