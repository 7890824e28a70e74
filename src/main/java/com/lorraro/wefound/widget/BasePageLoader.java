/*
 * Loads list pages for an activity, feeds them to a renderer, then loads their cover images.
 * loadChapter starts a fresh load and loadChapterAsync an appending one. Each builds a PageRequest
 * and runs it in a HandledTask with an ItemTaskHandler, whose doInBackground calls the subclass's
 * doLoadPage and whose handleResult calls applyResult. applyResult fills the ListDataSource,
 * reports status to the SelectionController and starts an ImageLoadTask. The shared firstLoad flag
 * chooses between replacing and appending, for both items and images. init must run before any
 * load, because it sets the activity and the Handler that postOnUi uses.
 */
package com.lorraro.wefound.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.CrashReporter;
import com.lorraro.wefound.ebook.dal.BookApi;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.model.BookContent;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.model.ChapterEntry;
import com.lorraro.wefound.model.Section;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePageLoader implements
		PageCallback,Retryable,ItemBinder,ReloadListener {

	/**
	 * Gets onLoadState and onLoadDone after each successful load; release clears it.
	 */
	protected SelectionController listener = null;
	/**
	 * Takes the loaded items and cached covers. When it is null, applyResult reports 0 and starts
	 * no images.
	 */
	protected ListDataSource renderer = null;
	
	protected Activity activity = null;
	protected String sourceId = null;
	protected Handler handler = null;
	protected HandledTask itemTask = null;
	protected ImageLoadTask imageTask = null;
	
	/**
	 * True makes the next applyResult replace the renderer's data and start a fresh image task;
	 * false appends. loadChapter and resetItemLoad set it, and loadChapterAsync clears it.
	 */
	protected boolean firstLoad = true;
	/**
	 * Together with lastPageKey, holds the keys of the last successful load, which retry reuses.
	 */
	protected String pageKey;
	protected String lastPageKey;
	protected String sortType = "";
	
	protected String searchField = "";

	
	
	@Override
	public void onReload(){
		// The refresh is posted to the UI thread; nothing happens before init or after release,
		// because the handler is then null.
		this.postOnUi(new DelayedRefresh(this));
	}
	
	/**
	 * 在主线程中执行一个任务
	 * @param r 任务
	 * @return true: 成功。false：无法执行
	 */
	public boolean postOnUi(Runnable r){
		// A null handler, before init or after release, yields false, as does a post that
		// Handler.post rejects.
		return handler == null ? false : handler.post(r);
	}
	
	/**
	 * 装载一个图片。已有装载任务时加入其队列，无法加入时启动新的任务。
	 * @param key 图片的键
	 * @param url 图片的地址
	 */	
	@Override
	public void onLoad(String key, String url){
		// The running task is stopped first. If it no longer accepts requests, a new task created
		// from it replaces it and is started.
		if(imageTask != null){
			imageTask.stopLoading();
			if(!imageTask.enqueue(key, url)){
				ImageLoadTask task = 
					new ImageLoadTask(activity,this,imageTask);
				imageTask.clearQueue(false);
				imageTask = task;
				imageTask.execute("");
			}
		}else{
			this.imageTask = new ImageLoadTask(activity,this);
			this.imageTask.enqueue(key, url);
			this.imageTask.execute("");
		}
	}	
	
	@Override
	public void bindItem(Object data, int position, Activity act, View container) {
	}

	/**
	 * 场景可用时，用装载结果中的数据装载条目。
	 * @return 场景不可用时返回 -1，否则返回装载的结果。
	 */
	public int applyResult(boolean success,
			String sourceId,String pageKey,String lastPageKey,PageResult result){
		// Returns -1 without touching the UI once the activity is gone or finishing. Otherwise it
		// unwraps the payload (null for a null result) and passes it to the Object overload.
		return this.activity != null && !this.activity.isFinishing()
				? applyResult(success, sourceId, pageKey, lastPageKey,
						result != null ? result.payload : null)
				: -1;
	}

	/**
	 * 加载条目后执行这个方法。
	 * 用参数中的数据装载条目.
	 * @param loadingData 装载的条目。
	 * @return 失败时返回 -1，
	 * 没有可装载的条目返回 1，
	 * 完成后返回 0。
	 */	
	protected int applyResult(boolean success,
			 String sourceId,String pageKey,String lastPageKey,Object loadingData){
		// Worked case: on a first load, a renderer that accepts the data but ends up holding no
		// items gives status 1, so the listener gets onLoadState(1).
		int status = -1;
		if(this.activity == null || this.activity.isFinishing()){
			return status;
		}
		
		// Hidden whether or not the load succeeded.
		View progressBar = activity.findViewById(R.id.page_progress);
		if(progressBar!=null)
			progressBar.setVisibility(View.GONE);
		
		// On failure the stored keys stay unchanged and the listener is not called.
		if(!success){
			status = -1;
		}else{
			// With no renderer there is nothing to fill, so the load counts as done and no image
			// task starts.
			if(renderer == null){
				status = 0;
			}else{
				// 装载条目。根据是否第一次装载，使用不同的方式。
				if (firstLoad) {
					// Only the first load can be rejected by the renderer. Later loads append the
					// items and always count as 0.
					status = renderer.loadData(loadingData) == false ? -1 : 0;
				} else {
					renderer.appendItems(loadingData);
					status = 0;
				}
				
				if(status == 0){
					// Status 1 still redraws and still starts the image task.
					if(renderer.getLoadedCount() == 0)
						status = 1;
					//重画图片
					renderer.redraw();
					
					//全部条目装载完毕，开始装载图片
					this.startImageTask(loadingData);
				}
			}
			
			// Set only on success, so retry reuses the keys of the last good load.
			this.pageKey = pageKey;
			this.lastPageKey = lastPageKey;
		
			//装载后事件
			if(this.listener != null){
				// onLoadDone gets true for both 0 and 1.
				this.listener.onLoadState(status);
				this.listener.onLoadDone(status != -1);
			}
		}
		
		return status;
	}

	/**
	 * 通过ImageLoadTask装载一个页面的图片。
	 * @param pageData 页面数据
	 */
	public void startImageTask(Object pageData) {
		// On a first load the old task is replaced by a fresh one holding only this page.
		// Otherwise the new task is built from the old one and the page is appended. In both cases
		// the old task is stopped and its queue cleared before the new one starts.
		ImageLoadTask task = null;
		if(this.imageTask!=null){
			this.imageTask.stopLoading();
			if (this.firstLoad){
				task = new ImageLoadTask(this.activity,this);
				task.replacePage(pageData);
			}else{
				task = new ImageLoadTask(this.activity,this,this.imageTask);
				task.appendPage(pageData);
			}
			imageTask.clearQueue(false);
			this.imageTask = task;
			this.imageTask.execute("");
		}else{
			this.imageTask = new ImageLoadTask(this.activity,this);
			this.imageTask.replacePage(pageData);
			this.imageTask.execute("");
		}
	}	


	/**
	 * 初始化场景及句柄.
	 * @param sourceId 场景名称
	 * @param activity
	 */	
	public void init(String sourceId,Activity activity){
		// 保存场景
		this.activity = activity;
		
		// Runs on every init call and installs a CrashReporter bound to this activity as the
		// default handler for uncaught exceptions on all threads.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this.activity)); 
		// A null or empty id keeps the previous sourceId.
		if (sourceId != null && sourceId.length() > 0)
			this.sourceId = sourceId;	
				
		// 创建句柄
		if (handler != null)
			handler = null;
		// new Handler() binds to the calling thread's Looper, so init must run on the UI thread
		// for postOnUi to reach it.
		handler = new Handler();
	}


	
	/**
	 * 清除所有和场景有关的资源，比如正在加载的task等。
	 */
	public void release() {
		// Unlike cancelAll, release also drops the activity, handler, renderer and listener. Later
		// callbacks then see a null activity and return early.
		if (itemTask != null){
			itemTask.markCancelled();
			itemTask = null;
		}
		if(imageTask!=null){
			imageTask.stopLoading();			
			imageTask.clearQueue(true);
			imageTask = null;
		}
		this.activity = null;
		this.handler = null;
		renderer = null;
		listener = null;
	}
	
	/**
	 * 取消当前活动的装载过程
	 */
	public void cancelAll(){
		if (itemTask != null){
			itemTask.markCancelled();
			itemTask = null;
		}
		if(imageTask!=null){
			imageTask.stopLoading();			
			imageTask.clearQueue(true);
			imageTask = null;
		}
		
		// An exception from the view lookup is printed, not thrown.
		try{
			if(this.activity != null && !this.activity.isFinishing()){
				View progressBar = activity.findViewById(R.id.page_progress);
				if(progressBar!= null){
					progressBar.setVisibility(View.GONE);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	

	/**
	 * 停止图片装载，并用给定的地址重新装载当前页面。
	 * @param pageParam 请求的地址
	 */
	@Override
	public int retry(String pageParam){
		// Reloads with the stored keys and pageParam as the page to load. The result is appended,
		// since loadChapterAsync clears firstLoad. This method always returns 0.
		if(imageTask!=null){
			imageTask.stopLoading();
		}
		loadChapterAsync(sourceId, pageKey, lastPageKey,pageParam);
		return 0;
	}
	
	
	/**
	 * 绑定到装载状态接口
	 * @param listener 装载状态接口
	 */
	public void setListener(SelectionController listener) {
		this.listener = listener;
	}

	/**
	 * 绑定到数据接口
	 * @param renderer 数据接口
	 */
	public void setRenderer(ListDataSource renderer) {
		this.renderer = renderer;
	}

	/**
	 * 取消条目装载任务，下一次按第一次装载处理。
	 */
	public void resetItemLoad(String sourceId, String pageKey, String lastPageKey){
		// Setting firstLoad makes the next applyResult replace the data rather than append to it.
		if (this.itemTask != null){
			this.itemTask.markCancelled();
			this.itemTask = null;
		}
		this.firstLoad = true;
	}

	public void onOpenPage(String sourceId, String pageKey, String targetId, String targetPageKey){
	}
    
     public void loadChapter(String sourceId, 
    		String pageKey, 
    		String lastPageKey,
    		boolean showProgress){
    	 //加载第一页
		 this.firstLoad = true;
		 // The request carries no pageParam, so it asks for the first page with the current
		 // searchField and sortType.
		 PageRequest request = new PageRequest(sourceId, pageKey, lastPageKey,
				 									null,searchField,sortType);
		
		 //关闭旧的任务
		 if (this.itemTask != null)
			 this.itemTask.markCancelled();
		 if(!showProgress){
			 View progressBar = activity.findViewById(R.id.page_progress);
			 if(progressBar!=null)
				 progressBar.setVisibility(View.VISIBLE);
		 }
		 
		 //启动加载任务 
		 this.itemTask = new HandledTask(activity,
				 new ItemTaskHandler(
						 activity,this,sourceId,pageKey,lastPageKey),
						 showProgress,activity.getString(R.string.info_loading),true);
		 // The handler keeps its own copy of the keys, so applyResult stores these keys when the
		 // result returns.
		 this.itemTask.execute(request);
	}
     
     /**
      * The previous item task is marked cancelled before it is replaced. No progress is shown, and
      * the handler passes lastPageKey on, so applyResult keeps it.
      */
     public void loadChapterAsync(String sourceId, 
    		 String pageKey,
    		 String lastPageKey,String pageParam){
 	 //加载指定的章节
 		 this.firstLoad = false;
 		 // Unlike loadChapter, the request carries pageParam to select the page.
 		 PageRequest request = new PageRequest(sourceId, pageKey, lastPageKey,
 		 		 									pageParam,searchField,sortType);
 		 //关闭旧的任务
 		 if (this.itemTask != null)
 			 this.itemTask.markCancelled();
		 // 创建装载条目的任务 
		 this.itemTask = new HandledTask(activity,
				 new ItemTaskHandler(
						 activity,this,sourceId,pageKey,lastPageKey)
				 			,false,null,false);
		 this.itemTask.execute(request);
	}
     
	/**
	 * 获得图片.
	 * @param iconUrl
	 */
	public Bitmap loadBitmap(Activity act, String iconUrl) {
		Bitmap icon = null;
		// The branch is chosen by the form of the string: an http prefix goes to BookApi, any
		// other string containing a slash is a file path for BookDao, and anything else is parsed
		// as a resource id. parseInt throws on a non-numeric value, and an id of 0 or less gives
		// null.
		if (iconUrl.startsWith("http")) {
			//和服务器有关
			icon = new BookApi(act).getCover(iconUrl);
		} else if (iconUrl.contains("/")) {
			//存在SDCard上
			icon = new BookDao(act).loadBitmap(iconUrl);
		} else {
			//和资源文件有关
			int resource = Integer.parseInt(iconUrl);
			if (resource > 0) {
				icon = BitmapFactory.decodeResource(act.getResources(),
						resource);
			}
		}
		return icon;
	}
	
	//加载进来的图片绑定到渲染器
	public void onImageLoaded(String key, Bitmap bitmap) {
		// Images that arrive after the activity is gone or finishing are ignored. A null key is
		// only logged.
		if(this.activity == null || this.activity.isFinishing()){
			return;
		}
		
		if (key == null) {
			AppLog.warn("Unexcepted data when render the image or end.");
		} else {
			if(renderer!= null){
				renderer.cacheCover(key, bitmap);
				//刷新显示
				renderer.redraw();
			}
		}
	}			
	
	public void setSearchField(String searchField) {
		this.searchField = searchField;
	}
	
	public String getSearchField() {
		return searchField;
	}
	
	public void setSortType(String sortType) {
		this.sortType = sortType;
	}
	
	public String getSortType() {
		return sortType;
	}
		
	/**
	 * Subclasses fetch one page here. ItemTaskHandler calls it from doInBackground, and its return
	 * value becomes applyResult's loadingData.
	 */
	public abstract Object doLoadPage(Activity act, PageRequest request);

	public PageRequest createRequest(String sourceId, String pageKey, String lastPageKey){
		return  new PageRequest(sourceId, pageKey, lastPageKey, null,
				searchField,sortType);
	}

	/**
	 * A null from doLoadPage gives a null PageResult rather than an empty one.
	 */
	public PageResult loadPage(Activity act, PageRequest request) {
		Object result = doLoadPage(act,request);
		if(result!=null){
			PageResult resultData = new PageResult();
			resultData.payload = result;
			resolveItems(resultData);
			return resultData;
		}else{
			return null;
		}
	}		
	
	/**
	 * Looks only at the last chapter: level 6 or 7 gives 1 and any other level gives 0. A missing
	 * BookContent or an empty chapter list gives -1. After resolveItems only one chapter remains,
	 * so that chapter decides.
	 */
	public int classifyResult(PageResult result){
		BookContent content = null;
		if(result!=null && result.payload!=null && result.payload instanceof BookContent){
			content = (BookContent)result.payload;
		}
		if(content==null ) return -1;
		
		List chapters = content.getChapters();
		if(chapters==null || chapters.size()<1) return -1;
		
		ChapterEntry card = (ChapterEntry)chapters.get(chapters.size() - 1);
		switch(card.getLevel()){
			case 6: return 1;
			case 7: return 1;
			default: return 0;
		}
		
	}	
	

	/**
	 * Reshapes a BookContent payload in place and fills result.items; any other payload is left
	 * untouched.
	 */
	private void resolveItems(PageResult result) {
		BookContent content = null;
		if(result !=null && result.payload!=null && result.payload instanceof BookContent){
			content = (BookContent)result.payload;
		}
		if(content ==null) return;
		
		BookInfo2 defaultItem = null;
		List chapters = content.getChapters();
		if(chapters != null){
			int total = chapters.size();
			// Walking backward keeps lower indexes valid after remove(i). Every chapter except the
			// last is removed. defaultItem becomes the first entry of the highest-index level-6
			// chapter that has entries.
			for(int i=total -1;i>=0;i--){
				ChapterEntry chapter = (ChapterEntry)chapters.get(i);
				
				// 尝试取得第一个条目的item
				if(defaultItem == null && chapter != null
						&& chapter.getLevel() == 6){
					List items = chapter.getEntries();
					if(items!=null && items.size()>0){
						defaultItem = (BookInfo2)items.get(0);
					}
				}
				
				// 保留最后一张卡片
				if(i != total - 1){
					chapters.remove(i);
				}
			}
		}
		
		//更新标记的item
		List marks = content.getNotes();
		// Notes replace any existing items, so result.items starts as the notes in their order.
		if(marks != null && marks.size()>0){
			//加入该标记为条目
			if(result.items == null)
				result.items = new ArrayList();
			else
				result.items.clear();
			int count = marks.size();
			for(int i = 0; i<count;i++){
				result.items.add((Section)marks.get(i));
			}
		}
		
		//处理另一组标记
		marks = content.getHighlights();
		if(marks != null){
			// Highlights are scanned from the end, and those with no value get defaultItem. A
			// level-1 highlight is added only while items hold no level-1 section. Example: notes
			// [level 2] and highlights [A level 1, B level 1] add B, then drop A, because B is now
			// a level-1 item.
			for(int i=marks.size() - 1; i >= 0 ;i--){
				Section mark = (Section)marks.get(i);
				
				if(mark.peekValue() == null && defaultItem != null){
					mark.pushValue(defaultItem);
				}
				
				// 如果是一级标记，而且条目里没有同级标记，则把标记加入条目列表，否则舍弃
				if(mark.getLevel() == 1){
					boolean unlinked = true;
					if(result.items != null && result.items.size()>0){
						int count = result.items.size();
						for(int index = count -1; index>=0 ;index--){
							Section section = (Section)result.items.get(index);
							if(section != null && section.getLevel() == mark.getLevel()){
								unlinked = false;
								break;
							}
						}
					}
					if(unlinked){
						//加入该标记为条目
						if(result.items == null)
							result.items = new ArrayList();
						result.items.add(mark);
					}
				}
			}
		}

		//移除级别为4、6、7的条目，其余补上默认的item
		if(result.items != null && result.items.size()>0){
			// The final pass removes sections of levels 4, 6 and 7 and gives defaultItem to every
			// remaining section that still has no value.
			for(int i = result.items.size() - 1; i >= 0 ;i--){
				Section section = (Section)result.items.get(i);
				int level = section.getLevel();
				if(level == 6|| level == 4|| level == 7){
					result.items.remove(i);
				}else if(section.peekValue() == null && defaultItem != null){
					section.pushValue(defaultItem);
				}
			}
		}
		
		
	}	
}
