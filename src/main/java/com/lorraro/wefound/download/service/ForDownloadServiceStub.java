/*
 * Server side of the download service's Binder interface. onTransact checks the descriptor,
 * unpacks the arguments of each of the three calls and invokes the IForDownloadService method that
 * a subclass implements, replying with no exception. asInterface gives callers either the local
 * object or a ForDownloadServiceProxy around a remote binder.
 */
package com.lorraro.wefound.download.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ForDownloadServiceStub extends Binder implements IForDownloadService
{
	
	/**
	 * Construct the stub at attach it to the interface.
	 */
	public ForDownloadServiceStub() { attachInterface(this, DESCRIPTOR); }
	
	/**
	 * Cast an IBinder object into an IForDownloadService interface,
	 * generating a proxy if needed.
	 */
	public static IForDownloadService asInterface(IBinder obj) {
		
		if (obj == null) { return null; }
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IForDownloadService) { return (IForDownloadService) iin; }
		return new ForDownloadServiceProxy(obj);
	}
	
	@Override
	public IBinder asBinder() { return this; }
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		
		switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				// The client's callback arrives as a binder and is wrapped by
				// ConnectServiceStub.asInterface. It is a proxy unless the client runs in this
				// process, and a null binder yields a null callback.
				DownloadCallback callback = ConnectServiceStub.asInterface(data
					.readStrongBinder());
				registerCallback(callback);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_clearAll: {
				data.enforceInterface(DESCRIPTOR);
				this.clearAll();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_changeTaskStatus: {
				data.enforceInterface(DESCRIPTOR);
				String taskId = data.readString();
				int status = data.readInt();
				this.changeTaskStatus(taskId, status);
				reply.writeNoException();
				return true;
			}
		}
		return super.onTransact(code, data, reply, flags);
	}
	
	/**
	 * These codes must match what the caller sends, numbered from FIRST_CALL_TRANSACTION in this
	 * order.
	 */
	static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_clearAll = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_changeTaskStatus = (IBinder.FIRST_CALL_TRANSACTION + 2);
	private static final String DESCRIPTOR = "com.lorraro.wefound.download.service.IForDownloadService";
}
