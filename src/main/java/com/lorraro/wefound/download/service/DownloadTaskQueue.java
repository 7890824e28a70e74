/*
 * A LinkedList of DownloadTask objects that DownloadService uses for both its main queue and its
 * pending-delete queue. Lookups, removal and status changes all match task ids ignoring case, and
 * getNextTask chooses work without removing it.
 */
package com.lorraro.wefound.download.service;

import com.lorraro.wefound.download.task.DownloadTask;
import com.lorraro.wefound.log.AppLog;

import java.util.Iterator;
import java.util.LinkedList;

public class DownloadTaskQueue extends LinkedList
{
	
	public DownloadTaskQueue() { super(); }
	
	/**
	 * Prefers a task whose status is 2, then one of status 1; any other status is never picked.
	 * Returns null when none match, and does not remove the task.
	 */
	public DownloadTask getNextTask() {
		if (!isEmpty()) {
			Iterator it = this.iterator();
			// 先找状态为2（已开始）的任务
			while (it.hasNext()) {
				DownloadTask task = (DownloadTask) it.next();
				if (task.getState() == 2) {
					return task;
				}
			}
			// 再找状态为1的任务
			it = this.iterator();
			while (it.hasNext()) {
				DownloadTask task = (DownloadTask) it.next();
				if (task.getState() == 1) {
					return task;
				}
			}
			return null;
		}
		return null;
	}
	
	// 删除指定的任务
	public void removeTask(String taskId) {
		// Removes only the first entry whose id matches, ignoring case; an unknown id changes
		// nothing.
		Iterator it = this.iterator();
		while (it.hasNext()) {
			DownloadTask task = (DownloadTask) it.next();
			if (task.getTaskId().equalsIgnoreCase(taskId)) {
				it.remove();
				break;
			}
		}
	}
	
	public boolean containsTask(DownloadTask task) {
		
		Iterator it = this.iterator();
		while (it.hasNext()) {
			DownloadTask queuedTask = (DownloadTask) it.next();
			if (queuedTask.getTaskId().equalsIgnoreCase(task.getTaskId())) return true;
		}
		return false;
	}
	
	// 设置指定任务的状态
	public boolean setTaskStatus(String taskId, int status) {
		Iterator it = this.iterator();
		while (it.hasNext()) {
			DownloadTask task = (DownloadTask) it.next();
			if (task.getTaskId().equalsIgnoreCase(taskId)) {
				// The task object is changed in place, so anyone holding the same object sees the
				// new state.
				task.setState(status);
				AppLog.debug(String.format("set task %s status to %d", taskId, status));
				return true;
			}
		}
		return false;
	}
	
	// 考虑一致性
	@Override
	public boolean add(Object obj) { return addTask((DownloadTask) obj); }
	
	// 添加任务
	public boolean addTask(DownloadTask task) {
		// add is routed here, so a null passed to add is refused with false instead of being
		// stored.
		if (task == null) { return false; }
		addLast(task);
		return true;
	}
}
