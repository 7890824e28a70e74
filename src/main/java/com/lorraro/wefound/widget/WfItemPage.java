/*
 * Page activity for item lists that also shows error and empty states. After the base wiring it
 * makes itemsController the presenter's renderer and gives it the presenter as its reload
 * listener. onLoadState then switches between the error page, the list and the empty-list view. On
 * the first load it clears the presenter's sort type and asks the controller to open the page.
 */
package com.lorraro.wefound.widget;

import android.view.View;

import com.lorraro.cnappwefound.R;

public class WfItemPage extends PageActivity {
    public ItemListAdapter itemsController;
    protected boolean emptyStateShown = false;

    @Override
    protected void initControllers() {
        super.initControllers();
        if (pagePresenter != null) {
            pagePresenter.setRenderer(itemsController);
        }
        if (itemsController != null) {
            // A non-null presenter must implement ReloadListener, or this cast throws
            // ClassCastException.
            itemsController.setReloadListener((ReloadListener) pagePresenter);
        }
    }

    // -1: load error, 0: items loaded, 1: empty result
    @Override
    public void onLoadState(int state) {
        View webPage;
        switch (state) {
            case -1:
                // The error page is touched only when emptyStateShown is set; otherwise an error
                // leaves every view as it was.
                if (emptyStateShown && (webPage = findViewById(R.id.errorwebpage)) != null) {
                    webPage.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 0:
                if (emptyStateShown && (webPage = findViewById(R.id.errorwebpage)) != null) {
                    webPage.setVisibility(View.GONE);
                }
                // The list and empty-list views switch only when listState is 0. With the default
                // of -1, only the error page is hidden.
                if (listState == 0) {
                    View emptyList = findViewById(R.id.emptylist);
                    View list = findViewById(android.R.id.list);
                    if (emptyList != null) {
                        emptyList.setVisibility(View.GONE);
                    }
                    if (list != null) {
                        list.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                if (emptyStateShown && (webPage = findViewById(R.id.errorwebpage)) != null) {
                    webPage.setVisibility(View.GONE);
                }
                if (listState == 0) {
                    View list = findViewById(android.R.id.list);
                    View emptyList = findViewById(R.id.emptylist);
                    // Example: an empty result with listState 0 hides android.R.id.list and shows
                    // emptylist, and a later state 0 reverses this.
                    if (list != null) {
                        list.setVisibility(View.GONE);
                    }
                    if (emptyList != null) {
                        emptyList.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void setItemsController(ItemListAdapter itemsController) {
        this.itemsController = itemsController;
    }

    @Override
    protected void onPageLoad(String pageId, String pageName) {
        super.onPageLoad(pageId, pageName);
        if (pagePresenter != null) {
            // Clears any sort type before the page opens.
            pagePresenter.setSortType((String) null);
        }
        if (pageController != null) {
            // Runs only on the first showPage, after the sort type is cleared, and passes the key
            // set with setPageKey.
            pageController.openPageWithId(pageKey, pageId, pageName);
        }
    }

    public void setEmptyStateShown(boolean shown) {
        emptyStateShown = shown;
    }

    public ItemListAdapter getItemsController() {
        return itemsController;
    }

    @Override
    protected void onDestroy() {
        // Released before the base releases the controller and presenter.
        if (itemsController != null) {
            itemsController.release();
            itemsController = null;
        }
        super.onDestroy();
    }
}
