/*
 * Page activity that makes itemController the presenter's renderer. setItemController must be
 * called before onCreate runs initControllers, and onDestroy releases the controller before the
 * base releases its own objects.
 */
package com.lorraro.wefound.widget;

public class ItemPage extends PageActivity {
    public ListDataSource itemController;

    @Override
    protected void initControllers() {
        super.initControllers();
        if (pagePresenter != null) {
            pagePresenter.setRenderer(itemController);
        }
    }

    public void setItemController(ListDataSource itemController) {
        this.itemController = itemController;
    }

    @Override
    protected void onDestroy() {
        if (itemController != null) {
            itemController.release();
            itemController = null;
        }
        super.onDestroy();
    }
}
