/*
 * Deletion page for a book's bookmarks. It fixes the page key and title before the
 * ReadMarkDeletePage setup and puts the no-bookmarks hint in the empty-list view. Selection and
 * deletion come from the parent.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.view.View;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;

/**
 * 用于删除书籍书签的页面。
 *
 */
public class BaseBookMarkDeletePage extends ReadMarkDeletePage {
    @Override
    protected void initControllers() {
        // The key and title are set before super.initControllers(), so the shared setup already
        // sees them.
        setPageKey("page_bookmarkdeleting");
        setTitleRes(R.string.info_mark);
        super.initControllers();
    }

    /**
     * For positions -1 and 1, after super.onLoadState, the empty-list view gets the no-marks hint and
     * is shown. Other positions leave it untouched.
     */
    @Override
    public void onLoadState(int position) {
        super.onLoadState(position);
        switch (position) {
        case -1:
        case 1:
            View emptyList = this.findViewById(R.id.emptylist);
            if (emptyList != null) {
                // Only a TextView can take the hint, but the view is shown either way.
                if (emptyList instanceof TextView) {
                    String text = this.getResources().getString(R.string.hint_no_marks);
                    ((TextView)emptyList).setText(text);
                }
                emptyList.setVisibility(View.VISIBLE);
            }
            break;

        default:
            break;
        }
    }
}
