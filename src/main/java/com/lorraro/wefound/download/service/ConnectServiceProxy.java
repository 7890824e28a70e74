/*
 * Turns each DownloadCallback call into a binder transaction, so the service can report task
 * events to a client in another process. Every method goes through transact, which writes the
 * token and id, plus the status for state changes, and then waits for the reply.
 */
package com.lorraro.wefound.download.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side proxy of a client's DownloadCallback in another process. Descriptor, codes and
 * argument order must match ConnectServiceStub.
 */
class ConnectServiceProxy implements DownloadCallback {
	private IBinder remote;

	ConnectServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return this.remote;
	}

	@Override
	public void onTaskComplete(String id) throws RemoteException {
		transact(ConnectServiceStub.TRANSACTION_onTaskComplete, id, false, 0);
	}

	@Override
	public void onTaskPaused(String id) throws RemoteException {
		transact(ConnectServiceStub.TRANSACTION_onTaskPaused, id, false, 0);
	}

	@Override
	public void onTaskCancelled(String id) throws RemoteException {
		transact(ConnectServiceStub.TRANSACTION_onTaskCancelled, id, false, 0);
	}

	@Override
	public void onTaskStateChanged(String id, int status) throws RemoteException {
		transact(ConnectServiceStub.TRANSACTION_onTaskStateChanged, id, true, status);
	}

	// Writes the id, and the int only when withInt is set, the order the stub reads them in.
	private void transact(int code, String id, boolean withInt, int value) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.lorraro.wefound.download.service.IConnectService");
			data.writeString(id);
			if (withInt) {
				data.writeInt(value);
			}
			// Flags 0 make a two-way call: this thread blocks until the client's stub has run the
			// callback.
			this.remote.transact(code, data, reply, 0);
			// Rethrows on this side any exception the stub wrote into the reply.
			reply.readException();
		} finally {
			// Both parcels go back to the pool even when the call throws.
			reply.recycle();
			data.recycle();
		}
	}
}
