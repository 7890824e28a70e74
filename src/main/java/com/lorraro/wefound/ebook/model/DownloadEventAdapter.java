package com.lorraro.wefound.ebook.model;

import com.lorraro.wefound.download.service.ConnectServiceStub;

/**
 * Forwards download service callbacks to the UI thread through the owner's adapter. Events are
 * dropped while pageLoader is null, for example after release.
 */
class DownloadEventAdapter extends ConnectServiceStub
{
	final DownloadManagePresenter owner;
	DownloadEventAdapter(DownloadManagePresenter owner)
	{
		this.owner = owner;
	}

	@Override
	public void onTaskComplete(String taskId)
	{
		if (owner.pageLoader != null)
			owner.pageLoader.postOnUi(new TaskStatusUpdater(owner, taskId, 4, -1));
	}

	@Override
	public void onTaskStateChanged(String taskId, int newState)
	{
		if (owner.pageLoader != null)
			owner.pageLoader.postOnUi(new TaskStatusUpdater(owner, taskId, 2, newState));
	}
	
	@Override
	public void onTaskPaused(String taskId)
	{
		if (owner.pageLoader != null)
			owner.pageLoader.postOnUi(new TaskStatusUpdater(owner, taskId, 3, -1));
	}
	
	@Override
	public void onTaskCancelled(String taskId)
	{
		if (owner.pageLoader != null)
			owner.pageLoader.postOnUi(new TaskStatusUpdater(owner, taskId, 2, -1));
	}
}
