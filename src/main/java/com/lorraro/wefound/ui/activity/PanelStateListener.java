/*
 * Reacts to the first page's recommendation panel by working directly on the page's
 * package-private fields. Opening starts loading the page_hotrmd content and closing cancels it.
 * Once the panel is shown or hidden, the new state goes into page.panelState and is passed on to
 * the layout controller.
 */
package com.lorraro.wefound.ui.activity;

import android.content.res.Configuration;

import com.lorraro.widget.Panel;
import com.lorraro.widget.PanelListener;

class PanelStateListener implements PanelListener {
    final BaseFirstPage page;

    PanelStateListener(BaseFirstPage baseFirstPage) {
        page = baseFirstPage;
    }

    @Override
    public void onPanelOpened(Panel panel) {
        // Needs both the loader and the gallery, so opening does nothing after onDestroy has
        // cleared hotRmdLoader.
        if (page.hotRmdLoader != null && page.rmdGallery != null) {
            page.hotRmdLoader.showLoadingPages("page_hotrmd",
                    null, null, 20);
            // Only a gallery with no selection and at least one item is moved, animated, to the
            // middle index from computeGallerySpacing; a selection that already exists is kept.
            if (-1 == page.rmdGallery.getSelectedItemPosition()
                    && page.rmdAdapter.getCount() > 0)
                page.rmdGallery.setSelection(page.rmdSelectPosition, true);
            page.hotRmdLoader.loadChapter("page_hotrmd",
                    null, null, false);
        }
    }

    @Override
    public void onPanelClosed(Panel panel) {
        if (page.hotRmdLoader != null) {
            // Outstanding page_hotrmd loads are cancelled; this is skipped once the loader has
            // been released.
            page.hotRmdLoader.cancelAll();
        }
    }

    /**
     * Records the opened state for the current orientation; an undefined orientation leaves
     * panelState unchanged. The layout controller is then notified.
     */
    @Override
    public void onPanelShown(Panel panel) {
        Runtime.getRuntime().gc();
        System.gc();
        if (page.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            page.panelState = PanelState.OPENED_LANDSCAPE;
        } else if (page.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            page.panelState = PanelState.OPENED_PORTRAIT;
        }
        if (page.layoutController != null)
            page.layoutController.updateState(page.panelState);
    }

    /**
     * Records the closed state for the current orientation; an undefined orientation leaves
     * panelState unchanged. The layout controller is then notified.
     */
    @Override
    public void onPanelHidden(Panel panel) {
        Runtime.getRuntime().gc();
        System.gc();
        if (page.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            page.panelState = PanelState.CLOSED_LANDSCAPE;
        } else if (page.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            page.panelState = PanelState.CLOSED_PORTRAIT;
        }
        if (page.layoutController != null)
            page.layoutController.updateState(page.panelState);
    }
}
