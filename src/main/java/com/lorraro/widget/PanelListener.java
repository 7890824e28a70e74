package com.lorraro.widget;

/**
 * Implement this interface to be notified of changes to panel state.
 */
public interface PanelListener {
    /**
     * Each callback receives the Panel whose state changed. Opened/closed and shown/hidden are
     * separate pairs.
     */
    void onPanelOpened(Panel panel);

    void onPanelClosed(Panel panel);

    void onPanelShown(Panel panel);

    void onPanelHidden(Panel panel);
}
