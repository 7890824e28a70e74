/*
 * Connects a background task to PageController. doInBackground calls fetchResult with the first
 * argument as a PageRequest. handleResult hands the result, cast to PageResult, to finishLoad with
 * the keys captured at construction. While detached, the load is skipped and null is returned, and
 * after handleResult the controller and activity are dropped.
 */
package com.lorraro.wefound.widget;

import android.app.Activity;
import android.content.Context;

import com.lorraro.wefound.log.AppLog;

/**
 * 页面处理器
 */
public class PageTaskHandler implements TaskHandler {
	
	String sourceId = null;
	String pageKey = null;
	String lastPageKey = null;
	PageController controller = null;
	Activity activity = null;
	
	public PageTaskHandler(Activity activity,PageController controller, 
			String sourceId,String pageKey,String lastPageKey){
		this.activity = activity;
		this.controller = controller;
		this.sourceId = sourceId;
		this.pageKey = pageKey;
		this.lastPageKey = lastPageKey;
	}
	

	@Override
	public Object doInBackground(Object... params) {
		AppLog.debug("-------WfPageTask doInBackground started-----");
		Object result = null;
        // Any exception from fetchResult is printed and leaves the result null.
        try{
   
			if(activity!=null){
				result = controller.fetchResult(activity,
						params!=null ? (PageRequest)params[0] : null);
			}
	       AppLog.debug("-------WfPageTask doInBackground finished-----");
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        return result;		
	}

	@Override
	public void detach() {
		activity = null;
	}

	@Override
	public void attach(Context context) {
		// A context that is not an Activity leaves the handler detached.
		if(context!=null && context instanceof Activity){
			activity= (Activity) context;
		}else{
			activity= null;
		}		
	}	

	@Override
	public void cancel(){
	}


	@Override
	public void handleResult(boolean success,Object result) {
		// 解析完毕.
		AppLog.debug("-------PageTaskHandler handleResult started-----");
		
		if(controller!=null){
			// The cast requires the background result to be a PageResult or null.
			controller.finishLoad(success,sourceId, 
		        	  pageKey,lastPageKey, (PageResult)result);
		}
		
		AppLog.debug("-------PageTaskHandler handleResult release-----");
		controller = null;
		activity = null;
		
		AppLog.debug("-------PageTaskHandler handleResult finished-----");
	}

}
