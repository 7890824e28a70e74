/*
 * Checks the order in which DownloadTaskQueue hands out tasks by state, and that changing a task's
 * state by id changes the next pick.
 */
package com.lorraro.wefound.download.service;

import com.lorraro.wefound.download.task.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The queue picks a downloading task (2) first, then a waiting one (1); failed (3) and paused (5) ones wait. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // no app: the queue needs none
public class DownloadTaskQueueTest {
	@Test
	public void picksDownloadingThenWaitingTasks() {
		DownloadTaskQueue queue = new DownloadTaskQueue();
		// The downloading task is added last, so getting it first shows that state, not insertion
		// order, decides the pick.
		DownloadTask failed = task("failed", 3), waiting = task("waiting", 1), paused = task("paused", 5), running = task("running", 2);
		queue.addTask(failed);
		queue.addTask(waiting);
		queue.addTask(paused);
		queue.addTask(running);
		assertSame(running, queue.getNextTask());
		queue.setTaskStatus("RUNNING", 5); // ids match ignoring case
		assertSame(waiting, queue.getNextTask());
		queue.setTaskStatus("waiting", 3);
		// With no task in state 1 or 2 left, the queue returns null rather than handing out a
		// failed or paused task.
		assertNull(queue.getNextTask());
		queue.setTaskStatus("paused", 1);
		// Setting the paused task to waiting makes it eligible again.
		assertSame(paused, queue.getNextTask());
	}

	private static DownloadTask task(String id, int state) {
		DownloadTask task = new DownloadTask();
		task.setTaskId(id);
		// Every task here uses download type 2, so the queue is only exercised with that type.
		task.setDownloadType(2);
		task.setState(state);
		return task;
	}
}
