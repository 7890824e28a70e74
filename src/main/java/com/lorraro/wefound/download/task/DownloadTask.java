/*
 * Describes one download: its id, source address, destination path, sizes, times, state, priority,
 * error code and type. It can cross processes as a Parcelable and can also be serialized. The
 * Parcel constructor and writeToParcel must keep the same field order, and CREATOR rebuilds
 * instances through that constructor. copyFrom does a field-by-field copy and backs the copy
 * constructor.
 */
package com.lorraro.wefound.download.task;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DownloadTask implements Parcelable, Serializable {
	/**
	 * 任务id
	 */
	protected String taskId;
	/**
	 * 下载文件大小
	 */
	protected int wholeSize;
	/**
	 * 已下载大小
	 */
	protected int downloadSize;
	/**
	 * 下载地址
	 */
	protected String source;
	/**
	 * 保存路径
	 */
	protected String dest;
	/**
	 * 下载开始时间
	 */
	protected int startTime;
	/**
	 * 下载结束时间
	 */
	protected int endTime;
	/**
	 * 下载状态
	 */
	protected int state;
	/**
	 * 优先级
	 */
	protected int priority;
	/**
	 * 状态变更时间
	 */
	protected long lastModified;
	/**
	 * 下载失败错误码
	 */
	protected int errorCode;
	/**
	 * 下载类型
	 */
	protected int downloadType;

	/**
	 * A new task starts with priority 0 and state 1; every other field keeps its Java default
	 * (null or 0).
	 */
	public DownloadTask() {
		this.priority = 0;
		this.state = 1;
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them, with downloadType before
	 * state. Reordering only one side would misalign every later field.
	 */
	public DownloadTask(Parcel in) {
		this.taskId = in.readString();
		this.wholeSize = in.readInt();
		this.downloadSize = in.readInt();
		this.source = in.readString();
		this.dest = in.readString();
		this.startTime = in.readInt();
		this.endTime = in.readInt();
		this.downloadType = in.readInt();
		this.state = in.readInt();
		this.priority = in.readInt();
		this.lastModified = in.readLong();
		this.errorCode = in.readInt();
	}

	/**
	 * This constructor skips the default one, so priority and state also come from task.
	 */
	public DownloadTask(final DownloadTask task) {
		copyFrom(task);
	}

	/**
	 * Returning 0 declares that the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * flags is ignored. Priority, lastModified and errorCode travel through the parcel even though
	 * TaskDao never stores them.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.taskId);
		out.writeInt(this.wholeSize);
		out.writeInt(this.downloadSize);
		out.writeString(this.source);
		out.writeString(this.dest);
		out.writeInt(this.startTime);
		out.writeInt(this.endTime);
		out.writeInt(this.downloadType);
		out.writeInt(this.state);
		out.writeInt(this.priority);
		out.writeLong(this.lastModified);
		out.writeInt(this.errorCode);
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public int getWholeSize() {
		return wholeSize;
	}

	public void setWholeSize(int wholeSize) {
		this.wholeSize = wholeSize;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}

	/**
	 * lastModified has a setter but no getter here; it can be read only from subclasses or from
	 * this package.
	 */
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * All twelve fields are copied, and strings are shared by reference. A null task throws
	 * NullPointerException.
	 */
	public void copyFrom(final DownloadTask task) {
		this.lastModified = task.lastModified;
		this.dest = task.dest;
		this.downloadSize = task.downloadSize;
		this.errorCode = task.errorCode;
		this.endTime = task.endTime;
		this.taskId = task.taskId;
		this.priority = task.priority;
		this.startTime = task.startTime;
		this.state = task.state;
		this.downloadType = task.downloadType;
		this.source = task.source;
		this.wholeSize = task.wholeSize;
	}
	
	/**
	 * Parcelable requires this static field; it is how DownloadTask objects are rebuilt from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<DownloadTask> CREATOR  = new DownloadTaskCreator();
}
