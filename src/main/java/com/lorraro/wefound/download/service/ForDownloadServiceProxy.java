/*
 * Client-side proxy that turns each IForDownloadService call into a two-way binder transaction on
 * the remote IBinder (flags 0). Every method writes the interface token, then its arguments, and
 * sends the matching transaction code from ForDownloadServiceStub. readException rethrows any
 * exception the remote side reported, and both parcels are recycled in finally.
 */
package com.lorraro.wefound.download.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ForDownloadServiceProxy implements IForDownloadService {
	private IBinder remote;

	ForDownloadServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return this.remote;
	}

	@Override
	public void clearAll() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.lorraro.wefound.download.service.IForDownloadService");
			this.remote.transact(ForDownloadServiceStub.TRANSACTION_clearAll, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void registerCallback(DownloadCallback callback) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.lorraro.wefound.download.service.IForDownloadService");
			// A null callback is sent as a null binder instead of failing on asBinder().
			data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			this.remote.transact(ForDownloadServiceStub.TRANSACTION_registerCallback, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void changeTaskStatus(String id, int status) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.lorraro.wefound.download.service.IForDownloadService");
			// Arguments are written id first, then status, and the receiving side must read them
			// in that same order.
			data.writeString(id);
			data.writeInt(status);
			this.remote.transact(ForDownloadServiceStub.TRANSACTION_changeTaskStatus, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
