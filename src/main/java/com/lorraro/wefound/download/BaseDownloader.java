/*
 * Keeps one download task behind a lock and runs the subclass's run() on a thread named
 * "download". Callers use start(), stop(), release() and the getters, while run() reports back
 * through the protected setters and notify methods. Each of those updates the shared task under
 * the lock, then hands the listener a fresh DownloadTask made from it. stop() sets status 5 and
 * waits for the thread to end, and run() is expected to poll getStatus() to see that.
 */
package com.lorraro.wefound.download;

import android.content.Context;

import com.lorraro.wefound.download.task.DownloadTask;
import com.lorraro.wefound.log.AppLog;

public abstract class BaseDownloader implements Runnable {
	
	protected Context context;
	/**
	 * Monitor for every read and write of task; thread and listener are used outside it.
	 */
	private byte[] lock = new byte[0];
	/**
	 * Only replaced under the lock, and always with a new DownloadTask built from the argument, or
	 * null, never the caller's object.
	 */
	protected DownloadTask task;
	protected DownloadListener listener;
	protected Thread thread = null;
	
	public BaseDownloader(Context context, final DownloadTask task, final DownloadListener listener) {
		this.context = context;
		if (task == null) {
			this.task = null;
		} else {
			// Keeps a new DownloadTask built from the argument, not the caller's reference.
			this.task = new DownloadTask(task);
		}
		this.listener = listener;
	}
	
	/**
	 * Case-insensitive match on the task id; returns that id when the state was set, else null (no
	 * task, null name or no match). Unlike setStatus, it can replace a 5 with a 2.
	 */
	public String updateStatusByName(final String name, int newStatus) {
		String updatedId = null;
		synchronized (lock) {
			if (task != null && name != null) {
				if (task.getTaskId().equalsIgnoreCase(name)) {
					task.setState(newStatus);
					updatedId = task.getTaskId();
				}
			}
		}
		return updatedId;
	}
	
	/**
	 * Each matching entry sets the state again, so duplicates are harmless; e.g. names {"a", "B"}
	 * with id "b" sets it once and returns "b".
	 */
	public String updateStatusByNames(final String[] names, int newStatus) {
		String updatedId = null;
		synchronized (lock) {
			if (task != null && names != null && names.length > 0) {
				for (int i = 0; i < names.length; i++) {
					if (!task.getTaskId().equalsIgnoreCase(names[i])) {
						continue;
					}
					task.setState(newStatus);
					updatedId = task.getTaskId();
				}
			}
		}
		return updatedId;
	}
	
	/**
	 * Joins the thread before clearing the fields, so run() ends before task becomes null;
	 * afterwards getStatus() gives -1 and getTask() null.
	 */
	public void release() {
		stop();
		this.task = null;
		this.listener = null;
		this.context = null;
	}
	
	/**
	 * Status 2 does not replace a status 5 set by stop(), so a stop before run()'s copy loop still
	 * keeps it from running.
	 */
	protected void setStatus(int status) {
		synchronized (lock) {
			if (task != null && !(status == 2 && task.getState() == 5)) {
				task.setState(status);
			}
		}
	}
	
	/**
	 * Returns false and leaves the task alone while a previous thread is alive. Inside the lock,
	 * task is the parameter: null clears the shared task, and run() then finds none.
	 */
	public boolean start(final DownloadTask task) {
		boolean isOk = true;
		if (thread != null && thread.isAlive()) {
			isOk = false;
			AppLog.debug("thread not exit, start error.");
		} else {
			synchronized (lock) {
				if (task == null) {
					this.task = task;
				} else if (this.task == null) {
					this.task = new DownloadTask(task);
				} else {
					this.task.copyFrom(task);
				}
				// Started while the lock is held, so the thread's first getTask() waits until
				// start() has finished.
				startThread();
			}
		}
		return isOk;
	}
	
	protected void startThread() {
		if (thread == null || !thread.isAlive()) {
			// A Thread object can only be started once, so each run gets a new one.
			thread = new Thread(this, "download");
			thread.start();
		}
	}
	
	protected void updateStatus(int newStatus) {
		synchronized (lock) {
			if (task != null) {
				task.setState(newStatus);
				// Counts failures in the error code: a negative value becomes 1, otherwise it goes
				// up by one (0 → 1, 1 → 2).
				task.setErrorCode(task.getErrorCode() < 0 ? 1 : task.getErrorCode() + 1);
			}
		}
	}
	
	/**
	 * Blocks until run() returns; calling it from the download thread itself would join the
	 * current thread and never return.
	 */
	public void stop() {
		setStatus(5);
		waitForExit();
	}
	
	protected void setDownloadedLength(int length) {
		synchronized (lock) {
			if (task != null) {
				task.setDownloadSize(length);
			}
		}
	}
	
	public void waitForExit() {
		try {
			if (thread != null) {
				AppLog.debug("waitting thread to exit");
				if (thread.isAlive()) {
					thread.join();
				}
				AppLog.debug("thread exit");
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void setDest(String dest) {
		synchronized (lock) {
			if (task != null) {
				task.setDest(dest);
			}
		}
	}
	
	protected void setTotalSize(int totalSize) {
		synchronized (lock) {
			if (task != null) {
				task.setWholeSize(totalSize);
			}
		}
	}
	
	public DownloadTask getTask() {
		synchronized (lock) {
			return task == null ? null : new DownloadTask(task);
		}
	}
	
	protected void notifyChanged(int status) {
		AppLog.info("notifyChanged");
		setStatus(status);
		if (listener != null) {
			// The listener gets a snapshot taken after setStatus, which may have kept 5 instead of
			// the requested 2.
			listener.onChanged(getTask(), status);
		}
	}
	
	public int getStatus() {
		synchronized (lock) {
			return task == null ? -1 : task.getState();
		}
	}
	
	protected void notifyError(int errorCode) {
		AppLog.info("notifyError");
		updateStatus(3);
		if (listener != null) {
			// errorCode is the reason passed to the listener; the task's own error code holds the
			// count from updateStatus.
			listener.onError(getTask(), errorCode);
		}
	}

}
