/*
 * Runs the download service. Commands arrive as intents whose "action" number chooses a queue
 * operation, and the code that touches taskQueue, pendingQueue or taskThread holds queueLock. A
 * TaskQueueThread takes tasks from taskQueue and hands them to a downloader, which reports back
 * through the DownloadListener methods. Those methods update the task database, the queue and the
 * book records, then forward events to the registered DownloadCallback under callbackLock. A
 * deleted task is first parked in pendingQueue and is only cleared by clearDeletedTasks once the
 * downloader is not working on it. A completed book queues a ServiceRequest that FeedbackThread
 * sends.
 */
package com.lorraro.wefound.download.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.CrashReporter;
import com.lorraro.wefound.download.DownloadListener;
import com.lorraro.wefound.download.task.DownloadTask;
import com.lorraro.wefound.download.task.TaskDao;
import com.lorraro.wefound.ebook.dal.BookApi;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.ebook.entity.BookInfo2;
import com.lorraro.wefound.ebook.model.ThumbnailManager;
import com.lorraro.wefound.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class DownloadService extends Service implements DownloadListener
{
	
	private final ForDownloadServiceStub binder;	// 向外提供的服务
	DownloadTaskQueue taskQueue = null;				// 当前下载队列
	private DownloadTaskQueue pendingQueue = null;	// 备用下载队列
	TaskQueueThread taskThread = null;				// 当前下载线程
	byte[] queueLock = new byte[0];					// 同步访问队列对象
	Queue feedbackQueue = null;						// 当前反馈请求队列
	private FeedbackThread feedbackThread = null; 	// 当前反馈线程
	byte[] feedbackLock = new byte[0];				// 同步访问反馈队列对象
	TaskDao taskDao = null;							// 数据访问
	private BookDao bookDal = null; 				// 数据访问
	BookApi feedbackDal = null;        				// 数据访问
	DownloadCallback connectCallback = null;		// 通知调用方的接口
	byte[] callbackLock = new byte[0];				// 同步访问
	/**
	 * These are static, so values set by setActivityInfo outlive any one service instance;
	 * showNotification reads them to build the intent opened from a completion notification.
	 */
	private static String activityClassName = "";
	private static String activityId = "";
	private static String bookId = "";
	private static String bookName = "";
	
	
	// 设置调用者的一些信息
	public static void setActivityInfo(String className, String activityId, String bookId, String bookName) {
		activityClassName = className;
		DownloadService.activityId = activityId;
		DownloadService.bookId = bookId;
		DownloadService.bookName = bookName;
	}
	
	
	public DownloadService()
	{
		binder = new DownloadServiceStub(this);
	}
	
	// 在启动的时候执行初始化操作
	private void initialize() {
		synchronized (queueLock) {
			initResources();
		}
	}
	
	// 处理传过来的事件
	private void handleCommand(Intent intent) {
		
		// Only extras are read, so an intent without extras does nothing. A missing "action" reads
		// as 0, which matches no case.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			
			// 首先获取事件类型
			int action = bundle.getInt("action");
			AppLog.info(" The download service receive the command -> " + action);
			// Read for every action even though only actions 3 to 6 use it; the per-task methods
			// ignore a null task.
			DownloadTask task = bundle.getParcelable("task");
			switch (action) {
				case 1:
					startDownloading();
					break;
				case 2:
					stopTaskQueue();
					break;
				case 3:
					pauseTask(task);
					break;
				case 4:
					stopTask(task);
					break;
				case 5:
					addTask(task);
					break;
				case 6:
					deleteTask(task);
					break;
				case 7:
					addTasks(bundle.getParcelableArrayList("tasks"));
					break;
				case 8:
					reloadTasks();
					break;
				case 9:
					removeTasks(bundle.getParcelableArrayList("tasks"));
					break;
				case 10:
					moveWaitingTasks();
				default:
					break;
			}
		}
	}
	
	// 清理备用队列中已删除的任务，taskId 指定的任务保留在队列中
	void clearDeletedTasks(String taskId) {
		// Empties pendingQueue one task per lock acquisition, so other threads can take queueLock
		// between items. The task whose id equals taskId (ignoring case) is put back, because the
		// downloader is still handling it. Every other task leaves pendingQueue: a task still in
		// taskQueue gets a failed delete broadcast, and any other task has its data removed. The
		// loop ends once only the kept task remains or the queue is empty.
		while (true) {
			synchronized (queueLock) {
				if (pendingQueue.isEmpty()) {
					return;
				}
				DownloadTask task = (DownloadTask) pendingQueue.poll();
				if (task != null) {
					if (taskId != null && taskId.equalsIgnoreCase(task.getTaskId())) {
						if (pendingQueue.isEmpty()) {
							pendingQueue.addLast(task);
							return;
						}
						else {
							pendingQueue.addLast(task);
							continue;
						}
					}
					if (taskQueue != null && taskQueue.containsTask(task)) {
						Intent intent = new Intent("DownloadTaskDelete");
						intent.putExtra("taskid", task.getTaskId());
						intent.putExtra("result", false);
						sendBroadcast(intent);
					}
					else {
						removeTaskData(task);
						AppLog.debug(String.format("task :%s is deleted.", task.getTaskId()));
					}
				}
			}
		}
	}
	
	private void showNotification(String title, String text) {
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.common_icon_notify, title, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent intent = null;
		try {
			intent = new Intent(this, Class.forName(activityClassName));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// When Class.forName could not resolve the stored class name, intent stays null and no
		// notification is posted.
		if (null != intent) {
			intent.putExtra("activityid", activityId);
			intent.putExtra("id", bookId);
			intent.putExtra("name", bookName);
			notification.setLatestEventInfo(this, "文房下载服务", text, PendingIntent
				.getActivity(this, 0, intent, 0));
			// The id is the current time cast to int, so each completion normally posts its own
			// notification rather than replacing an earlier one.
			notificationManager.notify((int) System.currentTimeMillis(), notification);
		}
		
	}
	
	
	/**
	 * Deletes the destination file and the task's database row, then broadcasts a successful
	 * DownloadTaskDelete. A file error is reported to CrashReporter, and the row is still deleted
	 * and the broadcast still sent.
	 */
	void removeTaskData(DownloadTask task) {
		try {
			File file = new File(task.getDest());
			if (file.exists()) {
				file.delete();
			}
		}
		catch (Exception e) {
			new CrashReporter().reportException(e);
		}
		if (taskDao != null) {
			taskDao.deleteTask(task.getTaskId());
		}
		
		// 发送删除成功消息
		Intent intent = new Intent("DownloadTaskDelete");
		intent.putExtra("taskid", task.getTaskId());
		intent.putExtra("result", true);
		sendBroadcast(intent);
		
	}
	
	///////////////////////////////////处理事件////////////////////////////////////////////////////////////////////
	
	final void loadQueueFromDb() {
		// Loads from the database only when the in-memory queue is null or empty, so tasks already
		// queued are not added a second time by a reload.
		if (taskQueue != null && taskQueue.size() > 0) {
			AppLog.info(">>> queue is not empty, queue size=" + taskQueue.size());
		}
		else {
			if (taskQueue == null) {
				taskQueue = new DownloadTaskQueue();
			}
			TaskDao dao = new TaskDao(getApplicationContext());
			LinkedList list = dao.getAllTasks();
			if (list != null) {
				Iterator it = list.iterator();
				while (it.hasNext()) {
					DownloadTask task = (DownloadTask) it.next();
					// A task failing isTaskActive has its row deleted and is skipped; while
					// bookDal is still null, every stored task is kept.
					if (!isTaskActive(task)) {
						dao.deleteTask(task.getTaskId());
						continue;
					}
					taskQueue.addTask(task);
				}
			}
			AppLog.info(">>> init the download task queue success, size=" + taskQueue.size());
		}
	}
	
	/**
	 * Each member is created only when it is null, so repeated calls keep the existing queues and
	 * their tasks.
	 */
	private void initResources() {
		if (taskQueue == null) taskQueue = new DownloadTaskQueue();
		if (pendingQueue == null) pendingQueue = new DownloadTaskQueue();
		if (taskDao == null) taskDao = new TaskDao(getApplicationContext());
		if (bookDal == null) bookDal = new BookDao(getApplicationContext());
		if (feedbackDal == null) feedbackDal = new BookApi(getApplicationContext());
	}
	
	private void addTask(DownloadTask task) {
		
		if (task != null) {
			AppLog.info("add the task to the queue, task id=" + task.getTaskId());
			
			synchronized (queueLock) {
				if (taskQueue == null) initResources();
				// 添加到数据库
				taskDao.insertTask(task);
				Intent intent = new Intent("DownloadTask");
				intent.putExtra("taskid", task.getTaskId());
				// 没有插入成功则直接反应给接收方
				if (taskDao.findTaskById(task.getTaskId()) == null) {
					intent.putExtra("result", false);
				}
				else {
					intent.putExtra("result", true);
					// 添加到内部队列
					taskQueue.addTask(task);
					AppLog.debug(String.format("task :%s is added", task.getTaskId()));
				}
				// Sent in both cases, with result true or false. The worker is then started even
				// when nothing was queued, and it exits at once if taskQueue is empty.
				sendBroadcast(intent);
				// 开启下载控制线程
				startTaskQueue();
			}
		}
	}
	
	/**
	 * Deleting takes two phases. First the task is parked in pendingQueue and taken out of
	 * taskQueue, and the running downloader is told to set status 5 for it. Then clearDeletedTasks
	 * removes every parked task except the id the downloader returns as still in use.
	 */
	private void deleteTask(DownloadTask task) {
		if (task != null) {
			String taskId = task.getTaskId();
			AppLog.debug(String.format("delete task %s and book record in booklib", taskId));
			String keptTaskId = null;
			synchronized (queueLock) {
				if (taskQueue != null && taskQueue.size() != 0) {
					if (!pendingQueue.containsTask(task)) pendingQueue.addTask(task);
					taskQueue.removeTask(taskId);
				}
				else if (!pendingQueue.containsTask(task)) pendingQueue.addTask(task);
				if (taskThread != null && taskThread.isRunning()) {
					keptTaskId = taskThread.updateTaskStatus(task.getTaskId(), 5);
				}
			}
			// Called after leaving queueLock, because clearDeletedTasks takes the lock once per
			// task.
			clearDeletedTasks(keptTaskId);
		}
	}
	
	// 已经考虑到当前下载数据存在的情况
	private void addTasks(ArrayList list) {
		// Unlike addTask, each task is queued before its database insert, and no result broadcast
		// is sent.
		if (list == null || list.isEmpty()) {
			return;
		}
		AppLog.info("add the task list to the current download queue -> " + list.size());
		synchronized (queueLock) {
			if (taskQueue == null) initResources();
			Iterator it = list.iterator();
			while (it.hasNext()) {
				DownloadTask task = (DownloadTask) it.next();
				taskQueue.addTask(task);
				// 立刻更新数据库
				taskDao.insertTask(task);
				AppLog.info(">>>> add the task to download queue success -> " + task.getTaskId());
			}
			// 开启整个下载队列
			startTaskQueue();
		}
	}
	
	private void removeTasks(ArrayList list) {
		if (list != null) {
			String keptTaskId = null;
			synchronized (queueLock) {
				// ids keeps the position of each list entry, and an entry not found in taskQueue
				// leaves its slot null. For a list [A, B, C] with only B queued, ids is [null, B,
				// null], and that array is passed to updateTasksStatus.
				String[] ids = new String[list.size()];
				//当前等待的任务数量为零，则复制所有数据到备用队列中
				if (taskQueue == null || taskQueue.size() == 0) {
					// With nothing waiting in taskQueue, the whole list is parked for deletion and
					// ids stays all null.
					pendingQueue.addAll(list);
				}
				//否则，根据转移
				else {
					int index = 0;
					Iterator it = list.iterator();
					while (it.hasNext()) {
						DownloadTask task = (DownloadTask) it.next();
						if (task != null && taskQueue.containsTask(task)) {
							ids[index] = task.getTaskId();
							if (!pendingQueue.containsTask(task)) pendingQueue.addTask(task);
							taskQueue.removeTask(ids[index]);	
						}
						++index;
					}
				}
				if (taskThread != null && taskThread.isRunning()) {
					keptTaskId = taskThread.updateTasksStatus(ids, 5);
				}
			}
			clearDeletedTasks(keptTaskId);
		}
	}
	
	
	
	
	// 启动下载队列控制线程
	final void startTaskQueue() {
		
		AppLog.info("start the task queue");
		// Every caller holds queueLock, so two commands cannot both see a missing or stopped
		// thread and start two workers. A thread counts as stopped when isRunning is false, that
		// is, when it has died or cleared its running flag.
		if (taskThread == null) {
			taskThread = new TaskQueueThread(this);
			taskThread.start();
		}
		else if (!taskThread.isRunning()) {
			taskThread = null;
			taskThread = new TaskQueueThread(this);
			taskThread.start();
		}
	}
	
	// 停止下载队列控制线程
	private void stopTaskQueue() {
		
		AppLog.info("stop the task queue");
	}
	
	//将等待队列中的任务转移到主下载队列中进行下载
	private void moveWaitingTasks() {
		// Puts every task parked for deletion back into taskQueue so it can be downloaded again,
		// then empties pendingQueue.
		synchronized (queueLock) {
			if (pendingQueue != null && pendingQueue.size() != 0) {
				if (taskQueue != null) taskQueue.addAll(pendingQueue);
				pendingQueue.clear();
			}
		}
	}
	
	// 开始从任务队列中下载任务
	private void startDownloading() {
		
		// The lock is taken here because startTaskQueue relies on its caller holding queueLock.
		synchronized (queueLock) {
			startTaskQueue();
		}
	}
	
	// 重新设置任务队列
	private void reloadTasks() {
		
		synchronized (queueLock) {
			loadQueueFromDb();
			startTaskQueue();
		}
	}
	
	// 停止当前任务
	private void stopTask(DownloadTask task) {
		
		if (task != null) {
			AppLog.info("stop the current download task id:" + task.getTaskId());
			synchronized (queueLock) {
				// Status 5 is the same value deleteTask sends. When no worker is running, the
				// queue is started instead.
				if (taskThread != null && taskThread.isRunning()) {
					taskThread.updateTaskStatus(task.getTaskId(), 5);
				}
				else {
					startTaskQueue();
				}
			}
		}
	}
	
	// 暂停当前任务
	private void pauseTask(DownloadTask task) {
		
		if (task != null) {
			synchronized (queueLock) {
				if (taskThread != null && taskThread.isRunning()) {
					taskThread.updateTaskStatus(task.getTaskId(), 1/*暂停任务*/);
				}
				else {
					startTaskQueue();
				}
			}
		}
	}
	
	/**
	 * Returns false, after removing the task's file and row, when bookDal.hasBook reports the task
	 * id; while bookDal is null, every task counts as active.
	 */
	private boolean isTaskActive(DownloadTask task) {
		if (bookDal != null && bookDal.hasBook(task.getTaskId())) {
			AppLog.info("db task has been deleted.");
			removeTaskData(task);
			return false;
		}
		return true;
	}
	
	/**
	 * A task parked in pendingQueue is invalid because a delete for it is pending. With remove
	 * true, its file and row are deleted and it leaves pendingQueue here; with remove false, it
	 * stays for clearDeletedTasks.
	 */
	private boolean isTaskValid(DownloadTask task, boolean remove) {
		if (pendingQueue != null && !pendingQueue.isEmpty() && pendingQueue.containsTask(task)) {
			AppLog.info("queue task has been deleted.");
			if (remove) {
				removeTaskData(task);
				pendingQueue.removeTask(task.getTaskId());
			}
			return false;
		}
		return true;
	}
	
	//////////////////////////////////////////下载线程通知的消息/////////////////////////////////////////////
	
	
	// 当前下载任务完成
	@Override
	public void onComplete(DownloadTask task) {
		
		if (task == null) {
			AppLog.info("task is null");
		}
		else {
			String taskId = task.getTaskId();
			String path = task.getDest();
			AppLog.debug(String.format("task %s is completed", taskId));
			synchronized (queueLock) {
				// A task deleted while it was downloading has its data removed here, and no
				// completion is reported.
				if (!isTaskValid(task, true)) return;
				// 更新数据库的文件路径
				bookDal.updateBookPath(taskId, path);
				bookDal.updateLocation(taskId, 0);
				taskQueue.removeTask(taskId);
				// This runs after the queue entry is removed. On failure, isTaskActive has already
				// removed the file and row, and the feedback, callback and notification are all
				// skipped.
				if (!isTaskActive(task)) return;
				taskDao.deleteTask(taskId);
			}
			// 重新生成缩略图
			ThumbnailManager.regenerateThumbnails(getApplicationContext());
			// onProgress ignores its progress argument and computes the percent from the task
			// sizes. It takes queueLock itself, so it is called only after the block above is
			// left.
			onProgress(task, 100);
			// 发送回复信息
			BookInfo2 book = bookDal.getBookById(taskId);
			if (book != null) {
				synchronized (feedbackLock) {
					if (feedbackQueue == null) feedbackQueue = new LinkedList();
					feedbackQueue.add(new ServiceRequest(this, task.getTaskId(), 
							task.getSource()));
					AppLog.info("start the feedback queue");
					// Same restart rule as startTaskQueue: a new thread is made only when none
					// exists or the last one is no longer running.
					if (feedbackThread == null) {
						feedbackThread = new FeedbackThread(this);
						feedbackThread.start();
					}
					else if (!feedbackThread.isRunning()) {
						feedbackThread = null;
						feedbackThread = new FeedbackThread(this);
						feedbackThread.start();
					}
				}
			}
			// 通知应用层
			synchronized (callbackLock) {
				if (connectCallback != null) {
					try {
						connectCallback.onTaskComplete(taskId);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			// 提醒用户
			if (book != null) {
				String text = String.format("图书 %s 已经下载完毕", book.getDisplayTitle());
				showNotification(text, text);
			}
		}
	}
	
	// 当前下载任务失败
	@Override
	public void onError(DownloadTask task, int reason) {
		
		if (task == null) {
			AppLog.info("task is null");
		}
		else {
			String taskId = task.getTaskId();
			AppLog.debug(String.format("task %s is failed", taskId));
			synchronized (queueLock) {
				if (!isTaskValid(task, true)) return;
				// A task failing isTaskActive has already had its data removed, so only its queue
				// entry is dropped.
				if (!isTaskActive(task)) {
					taskQueue.removeTask(taskId);
					return;
				}
				// Status 3 is set both in memory and in the database. getNextTask picks only 2 or
				// 1, so the worker does not retry this task.
				taskQueue.setTaskStatus(taskId, 3);
				// 更新数据库的状态，针对任务再队列中或者再下载，以外用户删除
				taskDao.updateState(taskId, 3);
			}
			// 通知上层
			synchronized (callbackLock) {
				if (connectCallback != null) {
					try {
						connectCallback.onTaskPaused(taskId);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	// 当前下载任务开始
	@Override
	public void onDownloadStarted(DownloadTask task) {
		
		AppLog.info("onDownloadStarted");
		if (task == null) {
			AppLog.info("task is null");
		}
		else {
			String taskId = task.getTaskId();
			AppLog.debug(String.format("task %s is started", taskId));
			synchronized (queueLock) {
				// remove is false, so a parked task keeps its data for clearDeletedTasks and the
				// status update is skipped.
				if (!isTaskValid(task, false)) return;
				taskQueue.setTaskStatus(taskId, 2);
				// 更新数据库的状态
				taskDao.updateState(taskId, 2);
			}
			// 通知上层某个任务开始
			synchronized (callbackLock) {
				if (connectCallback != null) {
					try {
						connectCallback.onTaskCancelled(taskId);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	// 当前下载任务改变
	@Override
	public void onChanged(DownloadTask task, int status) {}
	
	// 当前下载任务下载进度
	@Override
	public void onProgress(DownloadTask task, int progress) {
		
		if (task == null) {
			AppLog.info("task is null");
		}
		else {
			int total = task.getWholeSize();
			int percent = 0;
			if (total == 0) {
				percent = 0;
			}
			else {
				// The long cast keeps downloaded size times 100 from overflowing int. A result of
				// 1 or more then drops by one: 750 of 1000 gives 75, then 74, and a finished task
				// reports 99.
				percent = (int) ((long) task.getDownloadSize() * 100 / total);
				if (percent >= 1) percent--;
			}
			// 如果当前任务已被删除，则不再通知
			synchronized (queueLock) {
				// Checked without removal, so progress for a parked task is dropped but its data
				// is left for the delete path.
				if (!isTaskValid(task, false)) return;
			}
			// 通知上层进度改变
			synchronized (callbackLock) {
				if (connectCallback != null) {
					try {
						connectCallback.onTaskStateChanged(task.getTaskId(), percent);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	// 当前下载任务停止，注意这里用户线程不一定是UI线程
	@Override
	public void onPause(DownloadTask task) {
		
		if (task == null) {
			AppLog.info("task is null");
		}
		else {
			String taskId = task.getTaskId();
			AppLog.debug(String.format("task : %s is terminated", taskId));
			synchronized (queueLock) {
				if (!isTaskValid(task, true)) return;
				if (!isTaskActive(task)) {
					taskQueue.removeTask(taskId);
					return;
				}
				// 根据状态更新相关数据
				taskDao.updateSize(taskId, task.getWholeSize(), task.getDownloadSize());
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		AppLog.info("-------------download-------service-------onBind----------------");
		return binder;
	}
	
	@Override
	public void onCreate() {
		
		AppLog.info("-------------download-------service-------onCreate--------------");
		super.onCreate();
		// Sets the process-wide default handler, so uncaught exceptions on any thread, the worker
		// threads included, go to CrashReporter.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(getApplicationContext()));
		// 初始化
		initialize();
	}
	
	@Override
	public void onDestroy() {
		
		AppLog.info("-------------download-------service-------onDestroy-------------");
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		
		AppLog.info("-------------download-------service-------onStart--------------");
		// A null intent comes when the system restarts the service without a command; the queue is
		// then rebuilt from the database and restarted.
		if (intent == null) {
			initialize();
			reloadTasks();
		}
		else handleCommand(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// The default implementation forwards to onStart, where commands are handled.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		
		AppLog.info("-------------download-------service-------onUnbind--------------");
		// Taken so that a callback already in progress finishes before connectCallback is cleared.
		synchronized (callbackLock) {
			// 清除回调
			connectCallback = null;
		}
		return super.onUnbind(intent);
	}

}
