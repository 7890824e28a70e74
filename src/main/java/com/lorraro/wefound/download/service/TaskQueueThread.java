/*
 * Worker loop for DownloadService. It waits for the downloader to finish its current task and
 * purges tasks parked for deletion. Then, under queueLock, it picks the next task from taskQueue
 * and starts it, releasing the downloader and ending when none is left. Status changes from the
 * service go straight to the downloader while the thread runs.
 */
package com.lorraro.wefound.download.service;

import com.lorraro.wefound.download.task.DownloadTask;
import com.lorraro.wefound.download.BaseDownloader;
import com.lorraro.wefound.download.HttpDownloader;
import com.lorraro.wefound.log.AppLog;

class TaskQueueThread extends Thread
{
	
	final DownloadService service;
	private BaseDownloader downloader;
	private boolean running;
	
	TaskQueueThread(DownloadService service) {
		this.service = service;
		downloader = new HttpDownloader(service.getApplicationContext(), 
			null, service);
		running = true; // so a start command that comes before run() has the lock sees this thread and starts no second one
	}
	
	public String updateTaskStatus(String taskId, int status) {
		// Returns null when the thread is not running; otherwise it returns the downloader's
		// answer, which clearDeletedTasks treats as the id to keep.
		if (!isRunning() || downloader == null) return null;
		return downloader.updateStatusByName(taskId, status);
	}
	
	public String updateTasksStatus(String[] ids, int status) {
		if (!isRunning() || downloader == null) return null;
		return downloader.updateStatusByNames(ids, status);
	}
	
	
	// 线程的整个生命周期
	public boolean isRunning() { return isAlive() && running; }
	
	@Override
	public void run() {
		synchronized (service.queueLock) {
			if (downloader == null) {
				AppLog.debug("handler is null.");
				return;
			}
			running = true;
		}
		// 开始前先check下，是否有删除操作
		service.clearDeletedTasks(null);
		synchronized (service.queueLock) {
		if (service.taskQueue.isEmpty()) {
			AppLog.debug("queue is empty.");
			running = false;
			return;
		}
		}
		while (true) {
			// 等待任务完成
			downloader.waitForExit();
			//每完成一个任务check下是否有需要删除的任务，如果有，则立刻删除，避免空的占内存
			AppLog.debug("one task finished, check anying tasks to be deleted.");
			service.clearDeletedTasks(null);
			AppLog.debug("prepare the next move");
			boolean isExit = false;
			synchronized (service.queueLock) {
				AppLog.debug("agree to get next task");
				DownloadTask task = service.taskQueue.getNextTask();
				if (task == null) {
					AppLog.debug("no waitting task, jump out");
					downloader.release();
					running = false;
					isExit = true;
				}
				else downloader.start(task);
			}
			if (isExit) break;
		}
	}
}
