/*
 * Binder contract for clients: register a DownloadCallback for task events, clear all tasks, or
 * set one task's status by id.
 */
package com.lorraro.wefound.download.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface IForDownloadService extends IInterface
{
	
	public void registerCallback(DownloadCallback callback) throws RemoteException;
	
	public void clearAll() throws RemoteException;
	
	public void changeTaskStatus(String taskId, int status) throws RemoteException;
}
