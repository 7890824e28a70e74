/*
 * Worker that drains DownloadService's feedbackQueue. Each request is taken under feedbackLock,
 * and fetchBookList is then called with its name and path outside the lock, so onComplete can keep
 * queueing meanwhile; the thread ends when the queue is empty.
 */
package com.lorraro.wefound.download.service;

import com.lorraro.wefound.log.AppLog;

class FeedbackThread extends Thread
{
	
	final DownloadService service;
	private boolean running = false;
	
	FeedbackThread(DownloadService service) {
		this.service = service;
	}
	
	// 线程的整个生命周期
	public boolean isRunning() { return isAlive() && running; }
	
	@Override
	public void run() {
		ServiceRequest request = null;
		synchronized (service.feedbackLock) {
			if (service.feedbackDal == null) {
				AppLog.debug("dal is null.");
				return;
			}
			running = true;
			if (service.feedbackQueue.isEmpty()) {
				AppLog.debug("feedback queue is empty.");
				running = false;
				return;
			}
		}
		boolean isExit = false;
		while (true) {
			if (request != null) {
				// On the first pass request is still null, so the loop only polls.
				service.feedbackDal.fetchBookList(request.name, request.path, 0);
			}
			synchronized (service.feedbackLock) {
				AppLog.debug("agree to get next feedback");
				request = (ServiceRequest) service.feedbackQueue.poll();
				if (request == null) {
					AppLog.debug("no feedback, jump out");
					running = false;
					isExit = true;
				}
			}
			if (isExit) break;
		}
	}
}
