package com.lorraro.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.lorraro.wefound.widget.RunTask;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Process-wide queue of background tasks, run one at a time on a single worker thread. taskList
 * and the state flags are read and written only while holding lock.
 */
public class TaskQueue {
    static final LinkedList taskList = new LinkedList();

    static PageUpdateCallback progressView = null;
    static QueueListener listener = null;

    static int remainingTime = 0; // time to wait before closing progress HUD
    static boolean dialogShowing = false;
    static boolean idle = false;
    static boolean running = false;
    static boolean enabled = true;
    private static Thread workerThread; // worker thread
    static final byte[] lock = new byte[0]; // lock to access task list and state flags.
    static final Handler handler = new QueueHandler();

    /**
     * Add a background task to the queue, replacing pending tasks with the
     * same id.
     *
     * @param id       argument unique only to this task
     * @param runnable task to run
     */
    public static void post(int id, Runnable runnable) {
        post(id, runnable, null, null);
    }

    /**
     * Same as {@link TaskQueue#post(int, Runnable)} except this method will try
     * to display a ProgressDialog.
     *
     * @param id       argument unique only to this task
     * @param runnable task to run
     * @param context  to pass to ProgressDialog constructor
     * @param name     to set in the ProgressDialog
     */
    public static void post(int id, Runnable runnable, Context context,
                            String name) {
        synchronized (lock) {
            idle = false;
            // New work cancels any linger countdown, so the worker goes idle as soon as the queue
            // drains.
            remainingTime = 0;
            // remove old tasks with same id
            for (int i = taskList.size() - 1; i >= 0; i--) {
                TaskItem task = (TaskItem) taskList.get(i);
                if (task.id == id) taskList.remove(i);
            }
            taskList.offer(new TaskItem(id, runnable, name));
            showDialog(context, name);
            // Start a worker only if none is running. running is set here, under the lock, so a
            // post made before the new worker thread starts sees it and leaves the task to it.
            if (!running) {
                running = true;
                if (listener != null)
                    listener.onQueueChanged();
            } else
                return;
        }
        startThread();
    }

    /**
     * Called under lock. An existing view only gets new text, and only for a non-empty name. A
     * dialog is created only when context and name are both non-null.
     */
    private static void showDialog(Context context, String name) {
        if (progressView != null && name != null && name.length() > 0)
            progressView.setMessage(name);
        else if (progressView == null) {
            if (context != null && name != null) {
                progressView = new ProgressDialogWrapper(context);
                progressView.setMessage(name);
                progressView.show();
                dialogShowing = true;
                idle = false;
            }
            remainingTime = 0;
        }
    }

    /**
     * Set the listener to be notified whenever there is activity with the
     * worker thread.
     *
     * @param listener
     */
    public static void setListener(QueueListener listener) {
        TaskQueue.listener = listener;
    }

    /**
     * Set the progress view to display whenever necessary.
     *
     * @param view to display. null is ignored.
     */
    public static void setProgressView(PageUpdateCallback view) {
        // The new view is shown before the old one is dismissed, so one view is visible
        // throughout.
        if (view != null) {
            synchronized (lock) {
                PageUpdateCallback oldView = progressView;
                progressView = view;
                progressView.show();
                dialogShowing = true;
                idle = false;
                // Milliseconds. TaskRunner subtracts 200 per 200 ms sleep, so 1000 keeps the view
                // up about five rounds after the queue drains.
                remainingTime = 1000;
                if (oldView != null && oldView != progressView)
                    oldView.dismiss();
                if (listener != null)
                    listener.onQueueChanged();
            }
        }
    }

    /**
     * Runs the specified task asynchronously. Nothing runs if {@code context}
     * or {@code name} is null.
     *
     * @param backgroundTask Runnable that executes in a separate thread.
     * @param postExecute    Runnable that executes after backgroundTask.
     * @param silent         passed on to the task
     * @param context        passed on to the task
     * @param name           passed on to the task
     */
    public static void runAsync(Runnable backgroundTask, Runnable postExecute,
                                boolean silent, Context context, String name) {
        // If either context or name is null, the call silently does nothing.
        if (context != null && name != null)
            new RunTask((Activity) context, backgroundTask, postExecute, !silent, false, false, name)
                    .execute();
    }

    /**
     * Replace existing (pending) tasks with new ones.
     *
     * @param newTasks list of tasks to put in queue
     */
    public static void replaceTasks(LinkedList newTasks) {
        synchronized (lock) {
            idle = false;
            remainingTime = 0;
            // Tasks are appended in newTasks order. A later entry with the same id as an earlier
            // one in newTasks replaces it, because the earlier copy is already in taskList.
            Iterator iter = newTasks.iterator();
            while (iter.hasNext()) {
                TaskItem newTask = (TaskItem) iter.next();
                for (int i = taskList.size() - 1; i >= 0; i--) {
                    TaskItem task = (TaskItem) taskList.get(i);
                    if (task.id == newTask.id) taskList.remove(i);
                }
                taskList.offer(new TaskItem(newTask.id, newTask.task,
                        newTask.name));
            }
            if (!running) {
                running = true;
                if (listener != null)
                    listener.onQueueChanged();
            } else
                return;
        }
        startThread();
    }

    /**
     * @return true if tasks are pending
     */
    public static boolean hasPending() {
        boolean res = false;
        synchronized (lock) {
            // Also true while the last task is executing or the progress view is still lingering.
            res = taskList.size() > 0 || running || dialogShowing;
        }
        return res;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static void startThread() {
        // Each start makes a new thread, and workerThread keeps only the latest one.
        workerThread = new Thread(new TaskRunner(), "taskRun");
        workerThread.setPriority(Thread.NORM_PRIORITY - 1);
        workerThread.start();
    }

}
