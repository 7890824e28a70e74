/*
 * Receives download callbacks over Binder. onTransact checks the interface descriptor and reads a
 * task id, plus an int for state changes. It then calls the matching DownloadCallback method,
 * which a subclass implements, and writes an empty success reply. asInterface goes the other way:
 * it gives the local object when the binder lives in this process and wraps it in
 * ConnectServiceProxy otherwise.
 */
package com.lorraro.wefound.download.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ConnectServiceStub extends Binder implements DownloadCallback
{
	
	public ConnectServiceStub() { attachInterface(this, DESCRIPTOR); }
	
	public static DownloadCallback asInterface(IBinder obj) {
		
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		// queryLocalInterface finds the object only when the binder was created in this process,
		// so no marshalling is needed in that case.
		if (iin != null && iin instanceof DownloadCallback) {
			return (DownloadCallback) iin;
		}
		return new ConnectServiceProxy(obj);
	}
	
	@Override
	public IBinder asBinder() { return this; }
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		
		switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
				
			case TRANSACTION_onTaskComplete: {
				data.enforceInterface(DESCRIPTOR);
				String taskId = data.readString();
				this.onTaskComplete(taskId);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onTaskPaused: {
				data.enforceInterface(DESCRIPTOR);
				String taskId = data.readString();
				this.onTaskPaused(taskId);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onTaskStateChanged: {
				data.enforceInterface(DESCRIPTOR);
				String taskId = data.readString();
				int status = data.readInt();
				this.onTaskStateChanged(taskId, status);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onTaskCancelled: {
				data.enforceInterface(DESCRIPTOR);
				String taskId = data.readString();
				this.onTaskCancelled(taskId);
				reply.writeNoException();
				return true;
			}
		}
		// Any code not handled above falls to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
	
	private static final String DESCRIPTOR = "com.lorraro.wefound.download.service.IConnectService";
	/**
	 * Caller and stub must number these the same way, as consecutive offsets from
	 * FIRST_CALL_TRANSACTION, so reordering them breaks the calls.
	 */
	static final int TRANSACTION_onTaskComplete = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_onTaskPaused = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_onTaskStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_onTaskCancelled = (IBinder.FIRST_CALL_TRANSACTION + 3);
}
