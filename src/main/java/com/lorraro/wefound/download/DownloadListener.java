/*
 * Callbacks one downloader makes for its task; each receives a snapshot, plus a percentage, error
 * code or status where relevant.
 */
package com.lorraro.wefound.download;

import com.lorraro.wefound.download.task.DownloadTask;

public interface DownloadListener {

	void onDownloadStarted(final DownloadTask task);
	
	void onProgress(final DownloadTask task, final int progress);
	
	void onComplete(final DownloadTask task);
	
	void onError(final DownloadTask task, final int error);
	
	void onPause(final DownloadTask task);
	
	void onChanged(final DownloadTask task, final int status);
	
}
