package com.lorraro.widget;

/**
 * Told by TaskQueue when it starts working and when it has run dry.
 */
public interface QueueListener {
    /** Work was queued or a progress view was set. */
    void onQueueChanged();

    /** The queue is empty and its progress view dismissed; called on the UI thread. */
    void onQueueEmpty();
}
