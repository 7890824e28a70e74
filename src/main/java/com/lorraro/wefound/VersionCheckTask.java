/*
 * Checks for a newer app version and, when there is one, prepares an APK DownloadTask and asks
 * WeFoundEnvironment to handle the upgrade. doInBackground fetches version info through BookApi,
 * reads the first entry and compares its title with the app_version string, ignoring case. Any
 * difference counts as a new version, not only a higher one. handleResult passes the task to
 * handleUpgrade with a flag chosen by upgradeMode, or shows a no-update toast. attach must come
 * before doInBackground, and detach clears the context, activity and task.
 */
package com.lorraro.wefound;

import android.app.Activity;
import android.content.Context;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.download.DownloadFiles;
import com.lorraro.wefound.download.task.DownloadTask;
import com.lorraro.wefound.ebook.dal.BookApi;
import com.lorraro.wefound.model.BookGroup;
import com.lorraro.wefound.model.IndexedInfo;
import com.lorraro.wefound.ui.ToastHelper;
import com.lorraro.wefound.widget.TaskHandler;

import java.util.List;

/**
 * <p>Checks whether an upgrade is available
 */

public class VersionCheckTask implements TaskHandler {
    private Context context;
    private DownloadTask downloadTask;
    /**
     * When false, the no-update toast is not shown.
     */
    private boolean showNoUpdateHint = true;
    // upgrade mode from the server entry: 0 or 1
    private int upgradeMode = 0;
    private Activity activity;

    public VersionCheckTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object doInBackground(Object... params) {
        // Null only when there is no context; otherwise the result is TRUE or FALSE.
        Boolean hasNewVersion = null;

        if (context != null) {
            BookApi api = new BookApi(context);
            BookGroup bookGroup = api.fetchVersionInfo();
            if (bookGroup != null) {
                List<IndexedInfo> books = bookGroup.getBooks();
                if (books != null && books.size() > 0) {
                    IndexedInfo bookInfo = books.get(0);
                    if (bookInfo != null) {
                        // The entry's index becomes the upgrade mode, and its title is the
                        // server's version string.
                        upgradeMode = bookInfo.getIndex();
                        String serverVersion = bookInfo.getTitle();
                        if (!context.getString(R.string.app_version).equalsIgnoreCase(serverVersion)) {
                            if (downloadTask == null) {
                                downloadTask = new DownloadTask();
                            }
                            // For example, package "com.example" and entry name "app" give task id
                            // "com.example.app" and a destination of
                            // resolvePath("com.example.app.apk").
                            StringBuilder builder = new StringBuilder()
                                    .append(context.getPackageName())
                                    .append(".")
                                    .append(bookInfo.getName());
                            downloadTask.setTaskId(builder.toString());
                            downloadTask.setSource(bookInfo.getHref());
                            // the destination file name extends the task id
                            downloadTask.setDest(
                                    DownloadFiles.resolvePath(
                                            builder
                                            .append(".apk").toString()));
                            downloadTask.setDownloadType(4);
                            hasNewVersion = Boolean.TRUE;
                        }
                    }
                }
            }

            // Missing version info, an empty list or a null entry all end here as FALSE, the same
            // as an equal version.
            if (hasNewVersion == null) {
                hasNewVersion = Boolean.FALSE;
            }
        }

        return hasNewVersion;
    }

    @Override
    public void attach(Context context) {
        this.context = context;
    }

    @Override
    public void detach() {
        downloadTask = null;
        context = null;
        activity = null;
    }

    @Override
    public void cancel() {
    }

    public void setShowNoUpdateHint(boolean showNoUpdateHint) {
        this.showNoUpdateHint = showNoUpdateHint;
    }

    @Override
    public void handleResult(boolean successfullyFinished, Object result) {
        if (successfullyFinished && context != null) {
            Boolean hasNewVersion = (Boolean) result;
            if (hasNewVersion != null && hasNewVersion) {
                if (activity != null) {
                    // Mode 0 passes false and mode 1 passes true to handleUpgrade. Any other mode
                    // does nothing and shows no toast.
                    if (upgradeMode == 0) {
                        WeFoundEnvironment.handleUpgrade(false, activity, downloadTask);
                    } else if (upgradeMode == 1) {
                        WeFoundEnvironment.handleUpgrade(true, activity, downloadTask);
                    }
                }
            } else if (showNoUpdateHint) {
                ToastHelper.showToast(context, context.getString(R.string.upgrade_newversion));
            }
        }
    }
}
