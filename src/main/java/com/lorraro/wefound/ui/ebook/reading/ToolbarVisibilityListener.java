package com.lorraro.wefound.ui.ebook.reading;

import com.lorraro.widget.QueueListener;

/**
 * Keeps the toolbar shown exactly while the queue reports itself active.
 */
class ToolbarVisibilityListener implements QueueListener {
    final BaseBookReadPage page;

    ToolbarVisibilityListener(BaseBookReadPage page) {
        this.page = page;
    }

    @Override
    public void onInactive() {
        page.setToolbarVisible(false);
    }

    @Override
    public void onActive() {
        page.setToolbarVisible(true);
    }
}
