/*
 * Connects a background task to BasePageLoader. doInBackground calls the loader's doLoadPage with
 * the first argument as a PageRequest, and handleResult passes the outcome to applyResult with the
 * keys captured at construction. attach and detach switch the activity; while it is detached,
 * doInBackground skips the load and returns null. handleResult drops the loader and the activity
 * afterward, so each handler serves one load.
 */
package com.lorraro.wefound.widget;

import android.app.Activity;
import android.content.Context;

import com.lorraro.wefound.log.AppLog;

/**
 * 用于异步处理多线程单元工作，把结果交给BasePageLoader
 */
public class ItemTaskHandler implements TaskHandler {
	BasePageLoader loader = null;
	Activity activity = null;
	
	String sourceId = null;
	String pageKey = null;
	String lastPageKey = null;
	
	public ItemTaskHandler(Activity activity,BasePageLoader loader,
			String sourceId,String pageKey,String lastPageKey){
		this.activity = activity;
		this.loader = loader;
		
		this.sourceId = sourceId;
		this.pageKey = pageKey;
		this.lastPageKey = lastPageKey;
	}
	

	@Override
	public Object doInBackground(Object... params) {
		AppLog.debug("-------WfPageTask doInBackground started-----");
		Object result = null;
        // Any exception from the load is printed and leaves the result null.
        try{
   
			if(activity != null && this.loader != null){
				result = this.loader.doLoadPage(activity,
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
		AppLog.debug("-------ItemTaskHandler handleResult started-----");
		
		if(loader!=null){
			// The keys are the ones captured when the load started, not the loader's current ones.
			this.loader.applyResult(success, this.sourceId, 
					this.pageKey,this.lastPageKey,result);
		}
		
		AppLog.debug("-------ItemTaskHandler handleResult release-----");
		loader = null;
		activity = null;
		
		AppLog.debug("-------ItemTaskHandler handleResult finished-----");
	}

}
