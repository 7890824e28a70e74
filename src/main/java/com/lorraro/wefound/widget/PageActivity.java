/*
 * Base activity that builds a page from a PageController and a BasePageLoader. The controller,
 * presenter, key, layout and title are set through the setters before onCreate. onCreate wires the
 * controller and presenter, then calls showPage with the page id and name taken from the
 * controller. showPage inflates the layout, sets the title and runs the onPostLoad and onPageLoad
 * hooks, and onDestroy releases both objects. The SelectionController callbacks do nothing here,
 * so subclasses can override them.
 */
package com.lorraro.wefound.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;

public class PageActivity extends Activity implements SelectionController {
    public PageController pageController;
    public BasePageLoader pagePresenter;
    protected boolean initialLoad = true;
    /**
     * Stays -1 unless setListState changes it. WfItemPage switches its list views only when this
     * is 0.
     */
    protected int listState = -1;
    public String pageKey = "";
    /**
     * Passed straight to setContentView in showPage, so it must be set to a layout before
     * onCreate.
     */
    protected int contentLayoutId = -1;
    public String pageTitle = "";

    protected void initControllers() {
        if (pageController != null) {
            // The controller is given this activity as its listener and is handed the presenter
            // before initialize. The presenter is then initialized with the same key.
            pageController.setListener(this);
            pageController.setLoader(pagePresenter);
            pageController.initialize(pageKey, this);
        }
        if (pagePresenter != null) {
            pagePresenter.init(pageKey, this);
        }
    }

    @Override
    public void onLoadState(int state) {
    }

    @Override
    public boolean onLoadDone(boolean success) {
        // The default returns its argument unchanged.
        return success;
    }

    @Override
    public void applyListState(int state) {
    }

    public void setPagePresenter(BasePageLoader pagePresenter) {
        this.pagePresenter = pagePresenter;
    }

    public void setPageController(PageController pageController) {
        this.pageController = pageController;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public void setListState(int listState) {
        this.listState = listState;
    }

    public void setContentLayoutId(int contentLayoutId) {
        this.contentLayoutId = contentLayoutId;
    }

    public void setTitleRes(int titleRes) {
        pageTitle = getString(titleRes);
    }

    public PageController getPageController() {
        return pageController;
    }

    public BasePageLoader getPagePresenter() {
        return pagePresenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pageController != null) {
            // The controller gets each result before the platform's default handling runs.
            pageController.forwardActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initControllers();
        String pageId = null;
        String pageName = null;
        if (pageController != null) {
            pageId = pageController.getIntentPageId();
            pageName = pageController.getIntentPageName();
        }
        showPage(pageId, pageName);
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;
        if (pageController != null) {
            dialog = pageController.createDialog(dialogId);
        }
        // A null from the controller, or no controller at all, falls back to the platform's
        // dialog.
        return dialog != null ? dialog : super.onCreateDialog(dialogId);
    }

    @Override
    protected void onDestroy() {
        if (pageController != null) {
            pageController.release();
            pageController = null;
        }
        if (pagePresenter != null) {
            pagePresenter.release();
            pagePresenter = null;
        }
        super.onDestroy();
    }

    protected void onPageLoad(String pageId, String pageName) {
    }

    protected void onPostLoad() {
    }

    protected void setPageTitle(String title) {
        // A null or empty name keeps the current title, such as one set through setTitleRes.
        if (title != null && title.length() > 0) {
            pageTitle = title;
        }
    }

    protected void showPage(String pageId, String pageName) {
        // The flag is captured before the hooks run. Because initialLoad is cleared afterwards,
        // onPageLoad fires only on the first showPage call.
        boolean isInitialLoad = initialLoad;
        setContentView(contentLayoutId);
        setPageTitle(pageName);
        if (pageTitle == null) {
            pageTitle = "";
        }
        TextView titleView = (TextView) findViewById(R.id.page_title);
        if (titleView != null) {
            titleView.setText(pageTitle);
        }
        onPostLoad();
        if (isInitialLoad) {
            onPageLoad(pageId, pageName);
        }
        initialLoad = false;
    }
}
