/*
 * Passes cover flow clicks to the page's presenter with its item controller and the clicked
 * position, and does nothing once onDestroy has cleared the presenter.
 */
package com.lorraro.wefound.ui.activity;

import android.view.View;
import android.widget.AdapterView;

class FirstPageItemClickListener implements AdapterView.OnItemClickListener {
    final BaseFirstPage page;

    FirstPageItemClickListener(BaseFirstPage baseFirstPage) {
        page = baseFirstPage;
    }

    @Override
    public void onItemClick(AdapterView view, View v, int position, long id) {
        if (page.presenter != null)
            page.presenter.onItemClick(page.itemController, position);
    }

}
