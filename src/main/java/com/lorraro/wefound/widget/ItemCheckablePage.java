/*
 * Page activity that makes checkableController the presenter's renderer after the base wiring, and
 * on destroy releases it before the base releases the controller and presenter.
 */
package com.lorraro.wefound.widget;

public class ItemCheckablePage extends PageActivity {
    protected CheckableListAdapter checkableController;

    @Override
    protected void initControllers() {
        super.initControllers();
        if (pagePresenter != null) {
            pagePresenter.setRenderer(checkableController);
        }
    }

    @Override
    protected void onDestroy() {
        if (checkableController != null) {
            checkableController.release();
            checkableController = null;
        }
        super.onDestroy();
    }
}
