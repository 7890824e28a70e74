/*
 * Parcelable.Creator that rebuilds a DownloadTask through its Parcel constructor and allocates
 * typed arrays for bulk reads.
 */
package com.lorraro.wefound.download.task;

import android.os.Parcel;
import android.os.Parcelable;

class DownloadTaskCreator implements Parcelable.Creator<DownloadTask> {

	@Override
	public DownloadTask createFromParcel(Parcel in) {
		return new DownloadTask(in);
	}

	@Override
	public DownloadTask[] newArray(int size) {
		return new DownloadTask[size];
	}

}
