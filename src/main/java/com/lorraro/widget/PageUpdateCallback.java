/*
 * Three calls drive a progress view: show it, change its message, dismiss it.
 */
package com.lorraro.widget;

/**
 * The progress view TaskQueue shows while it works: a progress dialog or a page's loading panel.
 */
public interface PageUpdateCallback {
    void show();

    void setMessage(CharSequence message);

    void dismiss();
}
