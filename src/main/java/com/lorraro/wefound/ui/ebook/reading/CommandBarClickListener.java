/*
 * Dispatches taps on the reading page's four command-bar buttons to the catalog, the page mark,
 * comment editing and reader settings. Every tap first asks the controller to hide the bars, and
 * nothing further happens while the reading view reports that it cannot turn a page now.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.view.View;

import com.lorraro.cnappwefound.R;

class CommandBarClickListener implements View.OnClickListener {
    final BaseBookReadPage page;

    CommandBarClickListener(BaseBookReadPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        // Hiding runs before the turn check, so even a tap that is then ignored still closes the
        // bars.
        page.controller.setControlsShown(false);
        if (!page.readingView.canTurnPageNow()) {
            return;
        }
        switch (view.getId()) {
            case R.id.cmd_bar_imgbtn_1:
                page.openCatalog();
                break;
            case R.id.cmd_bar_imgbtn_2:
                // The icon follows whatever toggleCurrentPageMark() returns.
                if (page.toggleCurrentPageMark()) {
                    page.markButton.setImageResource(R.drawable.reading_icon_mark_remove);
                } else {
                    page.markButton.setImageResource(R.drawable.reading_icon_mark_add);
                }
                break;
            case R.id.cmd_bar_imgbtn_3:
                // Comment editing needs the tracker's page id and page name, so without a tracker
                // this button does nothing.
                if (page.pageTracker != null) {
                    page.noteManager.openCommentEdit(page.pageTracker.getIntentPageId(), page.pageTracker.getIntentPageName());
                }
                break;
            case R.id.cmd_bar_imgbtn_4:
                page.openReaderSettings();
                break;
        }
    }
}
