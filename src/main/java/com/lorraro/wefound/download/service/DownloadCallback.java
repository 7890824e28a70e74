package com.lorraro.wefound.download.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback to the client. Any method may throw RemoteException if the client process has
 * died or the transaction fails.
 */
public interface DownloadCallback extends IInterface {
	/**
	 * 当下载任务完成时
	 * 
	 * @param id 任务的id
	 */
	public void onTaskComplete(String id) throws RemoteException ;
	
	/**
	 * 当下载任务暂停时
	 * 
	 * @param id 任务的id
	 */
	public void onTaskPaused(String id) throws RemoteException;
	
	/**
	 * 当下载任务被取消时
	 * 
	 * @param id 任务的id
	 */
	public void onTaskCancelled(String id) throws RemoteException;
	
	/**
	 * 当下载任务状态改变时
	 * 
	 * @param id 任务的id
	 * @param status 任务的状态
	 */
	public void onTaskStateChanged(String id, int status) throws RemoteException;
}
