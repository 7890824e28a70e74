/*
 * Links the reading slider to pages. While the slider moves, the bars stay shown and the page
 * indicator previews the target page; on release, the reading view jumps to that page.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.widget.SeekBar;

class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final BaseBookReadPage page;

    SeekBarProgressListener(BaseBookReadPage page) {
        this.page = page;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Showing again restarts the bars' auto-hide timers for as long as the slider is dragged.
        page.controller.setControlsShown(true);
        int totalPages = page.readingView.getPageCount();
        // With zero pages, both the preview and the jump on release are skipped.
        if (totalPages > 0) {
            page.trackingText.setText(page.formatPageIndicator(progressToPage(progress, totalPages), totalPages));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int totalPages = page.readingView.getPageCount();
        int progress = seekBar.getProgress();
        if (totalPages > 0) {
            page.readingView.gotoPage(progressToPage(progress, totalPages));
        }
    }

    // Maps a percentage progress to a page number within [1, maxPage].
    private int progressToPage(int progress, int maxPage) {
        // Example: progress 37 with 250 pages gives 92.5, which is truncated to 92. Progress 0
        // gives 0, which is raised to 1.
        int targetPage = (int) ((progress / 100.0f) * maxPage);
        if (targetPage > maxPage) {
            targetPage = maxPage;
        } else if (targetPage < 1) {
            targetPage = 1;
        }
        return targetPage;
    }
}
