package com.lorraro.wefound.ui.activity;

import com.lorraro.wefound.widget.SelectionController;

/**
 * Only a failed load (enter false) does anything: it reloads page_hotrmd. onLoadState and
 * applyListState are no-ops.
 */
class HotRecommendListener implements SelectionController {
    final BaseFirstPage page;

    HotRecommendListener(BaseFirstPage baseFirstPage) {
        page = baseFirstPage;
    }

    @Override
    public void onLoadState(int index) {
    }

    @Override
    public boolean onLoadDone(boolean enter) {
        if (!enter)
            page.hotRmdLoader.showLoadingPages("page_hotrmd",
                    null, null, 20);
        return enter;
    }

    @Override
    public void applyListState(int position) {

    }
}
