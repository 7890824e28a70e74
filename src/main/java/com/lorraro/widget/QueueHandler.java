package com.lorraro.widget;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the looper of the thread that first loaded TaskQueue, so the view is dismissed there and
 * not on the worker.
 */
class QueueHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        synchronized (TaskQueue.lock) {
            if (TaskQueue.idle) {
                try {
                    // Tasks may be posted after the worker idles. In that case the view stays up
                    // and shows the head task's name.
                    if (TaskQueue.taskList.isEmpty()) {
                        if (TaskQueue.progressView != null) {
                            // A view whose window is already gone may throw; the queue is still
                            // empty, so it is dropped and the listener told all the same.
                            try {
                                TaskQueue.progressView.dismiss();
                            } catch (Exception e) {
                            }
                            TaskQueue.progressView = null;
                        }
                        TaskQueue.dialogShowing = false;
                        if (TaskQueue.listener != null) {
                            TaskQueue.listener.onQueueEmpty();
                        }
                    } else {
                        if (TaskQueue.progressView != null) {
                            // update progressView message
                            String name = ((TaskItem) TaskQueue.taskList
                                    .peek()).name;
                            if (name != null && name.length() > 0) {
                                TaskQueue.progressView.setMessage(name);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Always notifies, even when not idle, so a worker waiting in TaskRunner is never left
            // blocked. Exceptions are swallowed.
            try {
                // wake the worker thread waiting on the lock
                TaskQueue.lock.notifyAll();
            } catch (Exception e) {
            }
            return;
        }
    }
}
