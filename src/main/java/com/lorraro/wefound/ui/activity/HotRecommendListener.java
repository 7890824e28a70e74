package com.lorraro.wefound.ui.activity;

import com.lorraro.wefound.widget.SelectionController;

/**
 * Only leaving select-all mode (enter false) does anything: it reloads page_hotrmd. selectAt and
 * setPosition are no-ops.
 */
class HotRecommendListener implements SelectionController {
    final BaseFirstPage page;

    HotRecommendListener(BaseFirstPage baseFirstPage) {
        page = baseFirstPage;
    }

    @Override
    public void selectAt(int index) {
    }

    @Override
    public boolean selectAll(boolean enter) {
        if (!enter)
            page.hotRmdLoader.showLoadingPages("page_hotrmd",
                    null, null, 20);
        return enter;
    }

    @Override
    public void setPosition(int position) {

    }
}
