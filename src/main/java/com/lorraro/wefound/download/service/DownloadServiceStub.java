/*
 * Server-side binder stub that applies client requests to a DownloadService. Callback registration
 * swaps the service's single connectCallback while holding callbackLock. Status changes update the
 * in-memory queue, the database and the running download thread while holding queueLock.
 */
package com.lorraro.wefound.download.service;

import android.os.RemoteException;

import com.lorraro.wefound.log.AppLog;

class DownloadServiceStub extends ForDownloadServiceStub {
	final DownloadService service;
	DownloadServiceStub(DownloadService service) {
		super();
		this.service = service;
	}
	
	/**
	 * 解绑回调接口
	 */
	@Override
	public void clearAll() {
		synchronized (service.callbackLock) {
			service.connectCallback = null;
			AppLog.info("unregisterCallbackForApp finished");
		}
	}
	
	/**
	 * 绑定回调接口
	 */
	@Override
	public void registerCallback(DownloadCallback callback) {
		synchronized (service.callbackLock) {
			service.connectCallback = callback;
			AppLog.info("registerCallbackForApp finished");
		}
	}

	/**
	 * 改变下载任务状态
	 * 
	 * @param id
	 * @param status
	 */
	@Override
	public void changeTaskStatus(String id, int status) {
		// Only statuses 1 and 5 are handled; any other value falls out of the switch and does
		// nothing.
		switch (status) {
			case 1:
			case 5:
			{
				boolean found = false;
				synchronized (service.queueLock) {
					// The queue is reloaded from the database before the lookup, so an id stored
					// only in the table is still found.
					service.loadQueueFromDb();
					// 在任务队列中更新该任务的状态
					if (service.taskQueue != null && !service.taskQueue.isEmpty())
						found = service.taskQueue.setTaskStatus(id, status);
					// The database row changes only when the queue held the task. When no download
					// thread is running, status 1 starts the queue, while status 5 is only
					// recorded.
					if (found) {
						// 更新数据库
						service.taskDao.updateState(id, status);
						// 检测当前下载线程是否在运行
						if (service.taskThread != null && service.taskThread.isRunning()) {
							// 通知下载线程
							service.taskThread.updateTaskStatus(id, status);
						} else {
							// 如果开始下载，就启动下载
							if (1 == status)
								service.startTaskQueue();
						}
					}
				}
				// 队列中没有该任务时直接回调客户端
				if (!found) {
					// 回调客户端
					synchronized (service.callbackLock) {
						// An id missing from the queue is reported to the client through
						// onTaskComplete. This happens after queueLock is released, so the two
						// locks are never held together here.
						if (service.connectCallback != null) {
							try {
								service.connectCallback.onTaskComplete(id);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			}
		}
	}
}
