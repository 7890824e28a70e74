/*
 * Adds ordered stepping over the titled items of an entry page to PageController. loadFirst opens
 * the entry page with pendingMode 1. When its result reaches applyResult, every BookInfo2 in the
 * adapter with a non-empty title is copied into pageItems and the position is reset to -1. jumpTo
 * opens one of those items with pendingMode 2, and its result sets currentPosition to the target.
 * prev and next move through the positions, where -1 stands for the entry page.
 */
package com.lorraro.wefound.widget;

import com.lorraro.wefound.model.BookInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节渲染器
 */
public class PageNavigator extends PageController {
	/**
	 * 跳转标志
	 */
	private int pendingMode = 0;
	protected int targetPosition = -1;
	protected int currentPosition = -1;
	protected int itemTotal = 0;
	
	private List pageItems = null;
	private LoadMoreAdapter adapter = null;

	public void setAdapter(LoadMoreAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public void goBack(boolean useHistory){
		// History is not used while at the entry position.
		super.goBack(useHistory && ! this.isAtEntry());
	}	
	/**
	 * 释放所有资源
	 */
	@Override
	public void release() {
		super.release();
		adapter = null;
		if(this.pageItems!=null)
			this.pageItems.clear();
		pageItems = null;
	}
	
	/**
	 * 装载完毕后回调此函数
	 */
	@Override
	protected int applyResult(boolean success,
			String sourceId,String pageKey,String lastPageKey,PageResult result){
		// The base status is returned unchanged. The switch only updates navigation state, and
		// pendingMode stays set until the next loadFirst or jumpTo.
		int status = super.applyResult(success,sourceId,pageKey,lastPageKey,result);
		switch(this.pendingMode){
			//刚加载好主数据,获得新总数
			case 1:
				this.itemTotal = 0;
				if(this.adapter!=null){
					if(this.pageItems == null){
						this.pageItems = new ArrayList();
					}else{
						this.pageItems.clear();
					}
					// Example: adapter items titled A, empty and B give pageItems [A, B] and
					// itemTotal 2.
					int count = this.adapter.getCount();
					for(int i=0;i<count;i++){
						BookInfo2 book = (BookInfo2)this.adapter.getItem(i);
						if(book != null){
							String itemName = book.getTitle();
							// 标题为空的条目跳过
							if(itemName!=null && itemName.length() != 0){
								pageItems.add(book);
								itemTotal++;
							}	
						}
					}
				}
				// 进入条目，但还没进页面
				currentPosition = -1;
				break;
			//刚加载好子数据,更新当前编号
			case 2:
				this.currentPosition = this.targetPosition;
				break;
			default:
				
				break;
		}
		
		return status;
	}
	

	public boolean jumpTo(int position){
		// A position outside 0 to itemTotal-1, or a call made before the entry page has loaded,
		// returns false without opening anything.
		if(this.pageItems== null || position < 0 || position >= itemTotal)
			return false;
		//跳到指定的页面
		BookInfo2 item = (BookInfo2)pageItems.get(position);
		if(item != null){
			this.pendingMode = 2;
			targetPosition = position;
			// currentPosition changes only when the result arrives, so until then the other
			// methods still see the old position.
			this.openPageWithId(
					this.activityId,
					item.getDisplayName(), item.getDescriptionOrItem());
			return true;
		}
		return false;
	}
	
	public void loadFirst(){
		//取出入口值，并装载条目
		pendingMode = 1;
		this.openPageWithId(this.activityId,this.getIntentPageId(), this.getIntentPageName());
	}
	
	public boolean prev() {
		boolean success = true;
		// Position 0 goes back to the entry page rather than to an item; at the entry itself prev
		// returns false.
		if(this.currentPosition == -1){
			//入口点不能退,直接返回
			success = false;
		}else if(this.currentPosition == 0){
			//也是一个入口点
			this.loadFirst();
		}else{
			//不用再等结果返回
			success = jumpTo(currentPosition - 1);
		}
		
		return success;
	}

	public boolean next() {
		// From the entry, next goes to position 0. At the last item, jumpTo rejects position
		// itemTotal and returns false.
		if (currentPosition == -1) {
			//尚在入口，尝试转到下一个条目
			return jumpTo(0);
		} else {
			// 不用再等结果返回
			return jumpTo(currentPosition + 1);
		}
	}
	
	public boolean isAtEntry(){
		if((this.currentPosition == -1)){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isAtStart(){
		return this.currentPosition == 0;
	}
	
	public boolean isAtEnd(){
		// At the entry, isAtEnd is false even when itemTotal is 0.
		if(this.currentPosition < 0){
			return false;
		}else{
			if(this.currentPosition >= this.itemTotal - 1){
				return true;
			}
		}
		
		return false;
	}
}
