package com.lorraro.widget;

/**
 * Worker loop. It runs tasks in FIFO order outside the lock. When the queue is empty, it counts
 * remainingTime down in 200 ms steps before going idle.
 */
class TaskRunner implements Runnable {
    @Override
    public void run() {
        int countdown = 0;
        synchronized (TaskQueue.lock) {
            TaskQueue.running = true;
        }
        // Read without the lock. Only this loop clears running, and it then leaves the loop inside
        // the lock.
        while (TaskQueue.running) {
            if (countdown > 0) {
                // wait 200ms while counting down; outside of the sync block.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Runnable pending = null;
            synchronized (TaskQueue.lock) {
                if (!TaskQueue.taskList.isEmpty()) {
                    pending = ((TaskItem) TaskQueue.taskList.poll()).task;
                    countdown = 0;
                } else {
                    // Example with remainingTime 1000: the first empty pass sets countdown to
                    // 1000 without subtracting. Later passes go 800, 600, 400, 200, then 0 goes
                    // idle, which is five 200 ms sleeps.
                    if (countdown > 0) {
                        TaskQueue.remainingTime -= 200;
                        countdown = TaskQueue.remainingTime;
                    }
                    if (TaskQueue.remainingTime > 0) {
                        if (countdown <= 0) {
                            countdown = TaskQueue.remainingTime;
                        }
                    } else {
                        TaskQueue.idle = true;
                        TaskQueue.running = false;
                        countdown = 0;
                        TaskQueue.remainingTime = 0;
                        // Leaves at once: a post may set running again as soon as the lock is
                        // released, and its new worker then takes over.
                        break;
                    }
                }
            }
            if (pending != null) {
                // Runs outside the lock so other threads can post while the task executes.
                pending.run();
                continue;
            }
        }

        synchronized (TaskQueue.lock) {
            // Hands dismissal to the handler and waits for its notifyAll. If a task arrived in the
            // meantime, the worker exits without waiting.
            if (TaskQueue.idle && TaskQueue.taskList.isEmpty()) {
                TaskQueue.handler.sendEmptyMessage(0);
                try {
                    // wait for the handler to notify
                    TaskQueue.lock.wait();
                } catch (Exception e) {
                }
            }
            return;
        }
    }
}
