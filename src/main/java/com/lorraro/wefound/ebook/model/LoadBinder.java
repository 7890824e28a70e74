/*
 * Binder that keeps a reference to the load service and passes every transaction to the default
 * Binder handling.
 */
package com.lorraro.wefound.ebook.model;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

class LoadBinder extends Binder {

	final BookLoadService service;
	
	LoadBinder(BookLoadService loadService) {
		super();
		service = loadService;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		return super.onTransact(code, data, reply, flags);
	}

}
