/*
 * Presenter for book list pages that turns item clicks, section picks and view actions into page
 * openings through a PageController, toggles download task states, queues book downloads and
 * deletes books. attach must run first, and setPageHandler and setPageLoader supply the controller
 * and loader; methods fall back to no action where those are null. release cancels the background
 * delete task, unregisters both broadcast receivers and clears every reference. Delete
 * confirmations store bookShelf and keyword, then show a numbered dialog whose listener was built
 * with this presenter. Queuing a download writes a book row, then starts DownloadService with the
 * task, and the service's result broadcast comes back through handleIntent as a toast.
 */
package com.lorraro.wefound.ebook.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;

import com.lorraro.cnappwefound.R;
import com.lorraro.util.FileCopier;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.ui.DialogHelper;
import com.lorraro.wefound.ui.ToastHelper;
import com.lorraro.wefound.download.DownloadFiles;
import com.lorraro.wefound.download.service.DownloadReceiver;
import com.lorraro.wefound.download.service.DownloadService;
import com.lorraro.wefound.download.service.IntentHandler;
import com.lorraro.wefound.download.task.DownloadTask;
import com.lorraro.wefound.download.task.TaskDao;
import com.lorraro.wefound.ebook.dal.BookApi;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.ebook.entity.BookInfo2;
import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.model.Section;
import com.lorraro.wefound.reading.BookReader;
import com.lorraro.wefound.reading.ReaderManager;
import com.lorraro.wefound.widget.BasePageLoader;
import com.lorraro.wefound.widget.CheckableListAdapter;
import com.lorraro.wefound.widget.DialogHost;
import com.lorraro.wefound.widget.ListDataSource;
import com.lorraro.wefound.widget.PageController;
import com.lorraro.wefound.widget.RunTask;
import com.lorraro.wefound.widget.ValueHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Two types share the simple name BookInfo2: the imported entity type is a stored local book,
 * while com.lorraro.wefound.model.BookInfo2 is a list item. Each click handler branches on which
 * one it gets.
 */
public class BookListPresenter implements IntentHandler, StringFilter, DialogHost
{
	/**
	 * Does no setup; every collaborator stays null until attach, setPageHandler and setPageLoader
	 * are called.
	 */
	public BookListPresenter()
	{
		
	}
	
	/**
	 * Set by attach and cleared by release; used as the Context for the DAOs, toasts, dialogs,
	 * service starts and receiver registration.
	 */
	public Activity activity;
	/**
	 * Compared against page ids to pick navigation targets; showSearchDialog and onViewAction call
	 * methods on it directly, so attach must run before them.
	 */
	protected String pageName;
	protected PageController pageListener;
	protected BasePageLoader pageLoader;
	/**
	 * Holds the shelf passed to a delete confirmation until the dialog is answered;
	 * confirmDeleteAll and release set it to null.
	 */
	protected CheckableListAdapter bookShelf;
	/**
	 * Empty for checked-item deletion and set by confirmDeleteByKey; confirmDeleteAll resets it to
	 * empty.
	 */
	protected String keyword = "";
	
    /**
     * Created lazily the first time addToDownloadQueue starts a download, then reused for this
     * presenter's lifetime.
     */
    protected DownloadReceiver downloadReceiver = null;
    private RefreshReceiver refreshReceiver;
    /**
     * At most one delete task is kept; starting a new one cancels the previous one first.
     */
    private DeleteMarksTask deleteTask;
    
    public void attach(Activity activity, String pageName)
    {
    	this.activity = activity;
    	this.pageName = pageName;
    }
    
    /**
     * Order matters: the receivers are unregistered while activity is still set, and activity is
     * cleared last. Once release has run, a call that needs the context has no activity to use.
     */
    public void release()
    {
    	bookShelf = null;
    	
    	if (deleteTask != null)
    	{
    		deleteTask.cancel();
    		deleteTask = null;
    	}
    	
    	if (downloadReceiver != null)
    	{
    		// Detaches this presenter from the receiver before unregistering it.
    		downloadReceiver.setIntentHandler(null);
    		
    		if (activity != null)
    			activity.unregisterReceiver(downloadReceiver);
    		
    		downloadReceiver = null;
    	}
    	
    	if (refreshReceiver != null)
    	{
    		if (activity != null)
    			activity.unregisterReceiver(refreshReceiver);
    		
    		refreshReceiver = null;
    	}
    	
    	pageLoader = null;
    	pageListener = null;
    	activity = null;
    }

	/**
	 * Ignores everything except the "DownloadTask" action (matched case-insensitively) carrying a
	 * "taskid" extra that matches a stored book. "DownloadTaskDelete" broadcasts reach the same
	 * receiver but are dropped at the action check.
	 */
	@Override
	public void handleIntent(Context context, Intent intent)
	{
		if (intent == null)
			return;
		
		String action = intent.getAction();
		if (action == null || ! action.equalsIgnoreCase("DownloadTask"))
			return;
		
		String taskId = intent.getStringExtra("taskid");
		if (taskId == null)
			return;
		
		// The task id is looked up as a book id; addToDownloadQueue uses the item's name as the
		// task id.
		BookDao dao = new BookDao(context);
		BookInfo2 book = dao.getBookById(taskId);
		
		if (book != null)
		{
			// A missing "result" extra counts as failure, so the toast reports that adding to the
			// queue failed.
			boolean result = intent.getBooleanExtra("result", false);
			
			if (result)
			{
				ToastHelper.showToast(context, String.format("图书 %s 已添加至下载队列中", book.getDisplayTitle()));
			}
			else
				ToastHelper.showToast(context, String.format("图书 %s 添加到下载队列失败", book.getDisplayTitle()));
		}
	}
	
    /**
     * A stored book opens the reader directly; a list item is routed by the given page id. Any
     * other item type, or a null item, does nothing.
     */
    public void onPageItemClick(String page, ListDataSource dataSource, int position)
    {
    	if (dataSource != null)
    	{
        	Object obj = dataSource.getItemAt(position);
        	
        	if (obj instanceof BookInfo2)
        	{
        		openBookRead((BookInfo2)obj);
        	}
    		else if (obj instanceof com.lorraro.wefound.model.BookInfo2)
    			openPageByType(page, (com.lorraro.wefound.model.BookInfo2)obj);    		
    	}
    }
    
    public void setPageHandler(PageController handler)
    {
    	this.pageListener = handler;
    }
    
    /**
     * page must be non-null, since equalsIgnoreCase is called on it. Example: page "page_store"
     * with an empty path opens page_web; with a non-empty path it opens page_book_order.
     */
    protected void openPageByType(String page, com.lorraro.wefound.model.BookInfo2 item)
    {
    	if (item == null)
    		return;
    	
    	// Web pages reopen this presenter's page using the item title as the id; an empty or null
    	// title shows a toast asking for the full book to be downloaded instead.
    	if (page.equalsIgnoreCase("page_web") || page.equalsIgnoreCase("page_web_bookread"))
    	{
    		String title = item.getTitle();
    		if (title == null || title.length() == 0)
    		{
    			ToastHelper.showToast(activity, "请下载完整图书阅读。");
    		}
    		else if (pageListener != null)
    			pageListener.openPageWithId(pageName, title, item.getDescriptionOrItem());
    	}
    	else if (page.equalsIgnoreCase("page_store") || page.equalsIgnoreCase("page_hotrmd") || page.equalsIgnoreCase("page_web_search"))
    	{
    		if (pageListener != null)
    		{
    			String url = item.getPath();
    			if (url != null && url.length() > 0)
    				pageListener.openActivity("page_book_order", null, item.getDisplayName(), item.getDescriptionOrItem());
    			else
    				pageListener.openActivity("page_web", null, item.getDisplayName(), item.getDescriptionOrItem());
    		}
    	}
    	else if (page.equalsIgnoreCase("page_lib") || page.equalsIgnoreCase("page_bookcatalog") || page.equalsIgnoreCase("page_bookmark") || page.equalsIgnoreCase("page_bookbright") || page.equalsIgnoreCase("page_booknote"))
    	{
    		// The library group and the final else branch open the same page_bookread activity
    		// with the item's display name and description.
    		if (pageListener != null)
    			pageListener.openActivity("page_bookread", null, item.getDisplayName(), item.getDescriptionOrItem());
    	}
    	else
    	{
    		if (pageListener != null)
    			pageListener.openActivity("page_bookread", null, item.getDisplayName(), item.getDescriptionOrItem());
    	}
    }
    
    /**
     * Passes the stored book's id and display title; nothing happens without a page controller.
     */
    protected void openBookRead(BookInfo2 book)
    {
    	if (book != null && pageListener != null)
    	{
			pageListener.openActivity("page_bookread", null, book.bookId, book.getDisplayTitle());
    	}
    }
    
    /**
     * The keyword parameter hides the field of the same name, so the stored keyword is left
     * unchanged; the search keyword is passed on as the page id.
     */
    public void search(String range, String keyword)
    {
    	if (pageLoader != null)
    		pageLoader.setSearchField(range);
    	
    	if (pageListener != null)
    	{
    		pageListener.openPageWithId(pageName, keyword, null);
    	}
    }
    
	public void setPageLoader(BasePageLoader loader)
	{
		this.pageLoader = loader;
	}
	
	/**
	 * Nothing is shown when the shelf is null or has no checked items. keyword is cleared, so this
	 * confirmation is told apart from confirmDeleteByKey.
	 */
	public void confirmDeleteChecked(CheckableListAdapter bookShelf)
	{
		if (bookShelf == null || bookShelf.checkedCount() <= 0)
			return;
		
		this.bookShelf = bookShelf;
		this.keyword = "";
		
		DialogHelper.showDialog(activity, 204, deleteConfirmListener, null);
	}
	
	public void confirmDeleteByKey(CheckableListAdapter bookShelf, String keyword)
	{
		// Unlike confirmDeleteChecked, this performs no check, so a null or empty shelf is stored as
		// given.
		this.bookShelf = bookShelf;
		this.keyword = keyword;
		
		DialogHelper.showDialog(activity, 204, deleteConfirmListener, null);
	}
	
	/**
	 * Same dispatch as onPageItemClick, except that list items are routed by this presenter's own
	 * pageName.
	 */
	public void onItemClick(ListDataSource bookShelf, int position)
	{
		if (bookShelf != null)
		{
			Object obj = bookShelf.getItemAt(position);
			
			if (obj instanceof BookInfo2)
			{
				openBookRead((BookInfo2)obj);
			}
			else if (obj instanceof com.lorraro.wefound.model.BookInfo2) 
				openPageByType(pageName, (com.lorraro.wefound.model.BookInfo2)obj);
		}
	}

	/**
	 * Looks the item up by key instead of position and then dispatches like onItemClick.
	 */
	public void onItemClickByKey(ListDataSource bookShelf, String key)
	{
		if (bookShelf != null)
		{
			Object obj = bookShelf.getItemByKey(key);
			
			if (obj instanceof BookInfo2)
			{
				openBookRead((BookInfo2)obj);
			}
			else if (obj instanceof com.lorraro.wefound.model.BookInfo2) 
				openPageByType(pageName, (com.lorraro.wefound.model.BookInfo2)obj);
		}
	}

	public void shareItem(ListDataSource bookShelf, int position)
	{
		if (bookShelf != null)
		{
			Object obj = bookShelf.getItemAt(position);
			
			// Items that are null or not com.lorraro.wefound.model.BookInfo2 are ignored; a com.lorraro.wefound.model.BookInfo2 is passed to
			// shareBook.
			if (obj != null && obj instanceof com.lorraro.wefound.model.BookInfo2)
			{
				com.lorraro.wefound.model.BookInfo2 item = (com.lorraro.wefound.model.BookInfo2)obj;
				
				// The item's name is passed as the book code and its description as the title;
				// shareBook returns early when the name is null.
				this.shareBook(item.getName(), item.getDescriptionOrItem());
			}
		}
	}
	
	public void openDetailByKey(ListDataSource bookShelf, String key)
	{
		if (bookShelf != null)
		{
			// The keyed item must be a com.lorraro.wefound.model.BookInfo2 or null; any other type throws
			// ClassCastException.
			openBookDetail((com.lorraro.wefound.model.BookInfo2)bookShelf.getItemByKey(key));
		}
	}
	
	/**
	 * 打开图书详情页面
	 */
	protected void openBookDetail(com.lorraro.wefound.model.BookInfo2 book)
    {
    	// A null book or a missing page controller does nothing.
    	if (book != null && pageListener != null)
    	{
    		pageListener.openActivity("page_bookdetail", null, book.getDisplayName(), book.getDescriptionOrItem());
    	}
    }

	/**
	 * Passes actionOnly false, so onItemAction reads the task state from the item's source string.
	 */
	public void toggleItemTask(ListDataSource bookShelf, int position)
	{
		if (bookShelf != null)
		{
			Object obj = bookShelf.getItemAt(position);
			
			if (obj != null && obj instanceof com.lorraro.wefound.model.BookInfo2)
			{
				com.lorraro.wefound.model.BookInfo2 item = (com.lorraro.wefound.model.BookInfo2)obj;
				
				onItemAction(item, false);
			}
		}
	}
	
	/**
	 * Task state is read from one of two fields: getPageNumber when actionOnly is true, or the
	 * getSource string otherwise. A changed state is posted to the UI through DownloadInfoUpdater,
	 * which receives the new value in that field and the other field unchanged. Example: source
	 * "2" gives 5 from changeTaskStatus, so the updater gets source "5".
	 */
	protected void onItemAction(com.lorraro.wefound.model.BookInfo2 item, boolean actionOnly)
	{
		if (item == null || pageLoader == null)
			return;
		
		if (actionOnly)
		{
			int originalType = item.getPageNumber();
			
			int newType = changeTaskStatus(item.getName(), originalType);
			
			// States that changeTaskStatus leaves alone, such as 4, post no UI update.
			if (newType != originalType)
			{
				pageLoader.postOnUi(new DownloadInfoUpdater(this, item, newType, item.getSource()));
			}
		}
		else
		{
			String originalType = item.getSource();
			
			if (originalType != null)
			{
				// The source must be a decimal integer string, or Integer.valueOf throws
				// NumberFormatException.
				int type = Integer.valueOf(originalType);
				
				int newType = changeTaskStatus(item.getName(), type);
				
				if (newType != type)
				{
					pageLoader.postOnUi(new DownloadInfoUpdater(this, item, item.getPageNumber(), String.valueOf(newType)));
				}
			}
		}
	}
	
	// Toggles the task state: 1 and 2 become 5, 3 and 5 become 1; other states stay unchanged
	private int changeTaskStatus(String taskId, int downloadType)
	{
		int newType = 0;
		AppLog.info(String.format("item : %s is clicked, original task status is %d", taskId, downloadType));
		
		switch (downloadType)
		{
		case 1:
		case 2:
			newType = 5;
			break;
		case 3:
		case 5:
			newType = 1;
			break;
		default:
			// Unlisted states return at once without touching the service or the database.
			return downloadType;
		}
		
		// With a service helper the change goes through it, and a RemoteException is only printed.
		// Without one, the task row is updated directly, and only if it exists. newType is
		// returned on both paths.
		if (WeFoundEnvironment.downloadServiceHelper != null)
		{
			try
			{
				WeFoundEnvironment.downloadServiceHelper.changeTaskStatus(taskId, newType);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			TaskDao dao = new TaskDao(activity);
			DownloadTask task = dao.findTaskById(taskId);
			if (task != null)
			{
				dao.updateState(task.getTaskId(), newType);

				AppLog.info(String.format("item : %s is clicked, task status is changed to %d", taskId, newType));
			}
		}
		
		return newType;
	}

	// Sets tasks in state 2, 3 or 5 back to state 1
	private void resumeTask(String taskId, int downloadType)
	{
		AppLog.info(String.format("item : %s is start, original task status is %d", taskId, downloadType));
		
		// Only states 2, 3 and 5 are reset to 1, by the same service-or-database route as
		// changeTaskStatus; state 1 and all others are left as they are.
		switch (downloadType)
		{
		case 2:
		case 3:
		case 5:
			
		{
			if (WeFoundEnvironment.downloadServiceHelper != null)
			{
				try
				{
					WeFoundEnvironment.downloadServiceHelper.changeTaskStatus(taskId, 1);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				TaskDao dao = new TaskDao(activity);
				DownloadTask task = dao.findTaskById(taskId);
				if (task != null)
				{
					dao.updateState(task.getTaskId(), 1);

					AppLog.info(String.format("item : %s is clicked, task status is changed to %d", taskId, 1));
				}
			}
		}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * bookShelf must be non-null. Checked keys with no stored book are skipped, and the rest are
	 * deleted in the background by DeleteMarksTask.
	 */
	protected void deleteCheckedBooks(CheckableListAdapter bookShelf)
	{
		List<String> keys = bookShelf.getCheckedKeys();
		
		if (keys == null || keys.size() == 0)
			return;
		
		List<BookInfo2> bookList = new ArrayList<BookInfo2>();
		BookDao dao = new BookDao(activity);
		
		for (String key : keys)
		{
			BookInfo2 book = dao.getBookById(key);
			if (book != null)
				bookList.add(book);
		}
		
		if (bookList != null && bookList.size() > 0)
		{
			if (deleteTask != null)
				deleteTask.cancel();
			
			deleteTask = new DeleteMarksTask(activity, pageListener, bookList, this);
			
			deleteTask.execute();
		}
	}

	/**
	 * Runs synchronously. The reader cleanup needs the stored file path, so it happens before the
	 * row is deleted. The row and the shelf entry are removed even when no stored book matched the
	 * id.
	 */
	protected void deleteBook(CheckableListAdapter bookShelf, String bookId)
	{
		BookDao dao = new BookDao(activity);
		BookInfo2 book = dao.getBookById(bookId);
		if (book != null)
		{
			BookReader reader = ReaderManager.getReader(book.filePath);
			if (reader != null)
			{
				if (reader.open(book.filePath))
				{
					reader.deleteBook();
					reader.close();
				}
			}
		}
		
		dao.deleteBook(bookId);
		this.accept(bookId);
		
		bookShelf.removeItem(bookId);
		bookShelf.notifyDataSetChanged();
	}
	
	/**
	 * Uses the loader's sort type as the argument to listBooksByLocation; needs a page loader.
	 */
	protected void deleteAllBooks()
	{
		if (pageLoader == null)
			return;
		
		List<BookInfo2> bookList = new BookDao(activity).listBooksByLocation(pageLoader.getSortType());
		
		if (bookList != null && bookList.size() > 0)
		{
			if (deleteTask != null)
				deleteTask.cancel();
			
			deleteTask = new DeleteMarksTask(activity, pageListener, bookList, this);
			
			deleteTask.execute();
		}
	}
	
	/**
	 * Deletes the book row by id and returns the DAO's result.
	 */
	@Override
	public boolean accept(String bookId)
	{
		BookDao dao = new BookDao(activity);
		return dao.deleteBook(bookId);
	}
	
	/**
	 * Opens page_bookdeleting with no id or title; nothing happens without a page controller.
	 */
	public void showDeletingPage()
	{
		if (pageListener != null)
			pageListener.openActivity("page_bookdeleting", null, null, null);
	}
	
	/**
	 * Matches case-sensitively, unlike the equalsIgnoreCase checks elsewhere; null is not a web
	 * page. showSearchDialog uses it to choose dialog 202.
	 */
	public boolean isWebPage(String pageName)
	{
		return pageName == null ? false : (pageName.equals("page_store") || pageName.equals("page_web_bookcomment") || pageName.equals("page_web_bookread") || pageName.equals("page_web"));
	}
	
    /**
     * Returns whatever BookApi.sendMessage reports for the book id and url.
     */
    public boolean isBookOwned(String bookId, String url)
    {
    	BookApi api = new BookApi(activity);
    	return api.sendMessage(bookId, url);
    }
    
    /**
     * Dialog 203 gets the loader's current sort type, or "" when there is no loader.
     */
    private DialogInterface.OnClickListener sortListener = new ChoiceClickListener(this);
  	public void openSortDialog()
  	{
		DialogHelper.showDialog(activity, 203, sortListener, pageLoader != null ? pageLoader.getSortType() : "");
  	}
  	
  	/**
  	 * Returns early when ensureNetworkAvailable reports false; an empty or null book code opens
  	 * nothing.
  	 */
  	public void openBookComment(String bookCode, String comment)
  	{
  		if (!WeFoundEnvironment.ensureNetworkAvailable(activity, true))
  			return;
  		
  		if (pageListener != null && bookCode != null && bookCode.length() > 0)
  			pageListener.openActivity("page_web_bookcomment", null, bookCode, comment);
  	}
  	
  	/**
  	 * Same network and book code checks as openBookComment, but opens the comment editor with the
  	 * book title.
  	 */
  	public void openCommentEdit(String bookCode, String bookTitle)
  	{
  		if (!WeFoundEnvironment.ensureNetworkAvailable(activity, true))
  			return;
  		
  		if (pageListener != null && bookCode != null && bookCode.length() > 0)
  			pageListener.openActivity("page_bookcommentedit", null, bookCode, bookTitle);
  	}
  	  	
  	/**
  	 * Clears the shelf and keyword so the delete-all dialog (207) does not act on state left by an
  	 * earlier delete confirmation.
  	 */
  	public void confirmDeleteAll()
  	{
  		bookShelf = null;
		keyword = "";
		
		DialogHelper.showDialog(activity, 207, deleteAllListener, null);
  	}
  	
  	/**
  	 * Dispatches on the section level. Levels 8, 9, 10, 11 and 1004 all open the section content
  	 * as a page, level 1005 shows the search dialog, and unlisted levels do nothing.
  	 */
  	@Override
  	public void onItemSelected(Section section)
  	{
  		if (section == null)
  			return;
  		
  		// The section value must be a com.lorraro.wefound.model.BookInfo2 or null. Several cases below check item for
  		// null before using it.
  		com.lorraro.wefound.model.BookInfo2 item = (com.lorraro.wefound.model.BookInfo2)section.peekValue();
		
		String url = section.getContent();

  		switch (section.getLevel())
  		{
  		case 1:
  		{
  			// The "http" prefix also matches "https". An http or https URL queues a download; any
  			// other content toggles the task state instead.
  			if (url != null && url.length() > 0 && url.startsWith("http"))
			{
  				addToDownloadQueue(item, url);
			}
  			else
  				onItemAction(item, false);
  		}
  			break;
  			
		case 2:
  		{
  			if (item != null)
				openBookComment(item.getName(), item.getDescription());
  		}
  			break;
  			
		case 3:
  		{
  			if (item != null)
  				openCommentEdit(item.getName(), item.getDescription());
  		}
  			break;
  			
  		case 5:
  		{
  			if (pageListener != null)
  			{
				if (url != null && url.length() > 0 && url.startsWith("http"))
				{
					// Online reading passes the URL as the page id; without a URL the local reader
					// opens only if an item exists.
					pageListener.openActivity("page_web_bookread", null, url, item != null ? item.getDescriptionOrItem() : null);
				}
				else if (item != null)
					pageListener.openActivity("page_bookread", null, item.getName(), item.getDescriptionOrItem());
  			}
  		}
  			break;

  		case 8:
  		case 9:
  		{
  			if (pageListener != null)
  				pageListener.openPage(url);
  		}
  			break;

		case 10:
  		{
  			if (pageListener != null)
  				pageListener.openPage(url);
  		}
  			break;
  			
		case 11:
  		{
  			if (pageListener != null)
  				pageListener.openPage(url);
  		}
  			break;
  			
		case 1004:
  		{
  			if (pageListener != null)
  				pageListener.openPage(url);
  		}
  			break;
  			
		case 1005:
  		{
  			showSearchDialog();
  		}
  			break;
  			
		case 10001:
  		{
  			if (pageListener != null && item != null)
  				pageListener.openActivity("page_bookread", null, item.getName(), item.getDescriptionOrItem());
  		}
  			break;
  			
		case 10002:
  		{
  			// Without an item, the section content is shared as the book code with a null title,
  			// which shareBook turns into an empty title.
  			if (item != null)
  			{
  				shareBook(item.getName(), item.getDescriptionOrItem());
  			}
  			else
  				shareBook(url, null);
  		}
  			break;
  			
		case 10003:
  		{
  			// A null item makes onItemAction return at once.
  			onItemAction(item, false);
  		}
  			break;
	
  		default:
  			break;
  		}
  	}
  	
	/**
	 * Location 0 means already downloaded, so only a toast is shown. An existing task with
	 * location -1 has its local book removed and is sent to DownloadService with action 6. An
	 * existing task otherwise is resumed. With no task, a new book row and task are created,
	 * provided storage is ready and has enough space.
	 */
	public void addToDownloadQueue(com.lorraro.wefound.model.BookInfo2 item, String url)
	{
		if (item == null)
			return;
		
		BookDao dao = new BookDao(activity);
		int bookLocation = dao.getBookLocation(item.getName());
		if (0 == bookLocation)
		{
			ToastHelper.showToast(activity, "这本书已经下载完毕，请到书库中阅读");
		}
		else
		{
			TaskDao taskDao = new TaskDao(activity);
			
			DownloadTask task = taskDao.findTaskById(item.getName());
			
			if (task != null)
			{
				if (-1 == bookLocation)
				{
					//存在错误下载的书籍未清理
					dao.removeLocalBook(item.getName());
					
					Intent intent = new Intent(activity, DownloadService.class);
					Bundle ext = new Bundle();
					ext.putInt("action", 6);
					ext.putParcelable("task", task);
					intent.putExtras(ext);
					activity.startService(intent);
					
					ToastHelper.showToast(activity, "下载队列中正在整理出错的任务，请稍后重试下载");
				}
				else
				{
					ToastHelper.showToast(activity, "这本书已经在下载队列中");
					// Resuming only changes tasks in states 2, 3 or 5; other states are left
					// unchanged after the toast.
					resumeTask(item.getName(), task.getState());
				}
			}
			else
			{
				// A stale row is deleted so that the insert below starts fresh; location -1 skips
				// this deletion.
				if (bookLocation != -1)
					dao.deleteBook(item.getName());
				
				if (!WeFoundEnvironment.refreshExternalStorageReady())
				{
					ToastHelper.showToast(activity, activity.getString(R.string.dialog_alert_msg_sdcard_not_available));
				}
				else if (FileCopier.getAvailableSpace() < 8388608L)
				{
					ToastHelper.showToast(activity, "剩余空间不足8MB，请清理存储空间后再进行下载");
				}
				else
				{
					String filePath = DownloadFiles.tempFilePath(item.getName());
					
					// A null temp path ends the method with no toast and no book row.
					if (filePath != null)
					{
						BookInfo2 newBook = new BookInfo2(item);
						newBook.filePath = filePath;
						newBook.status = 1;
						newBook.hasPrefix = 1;
						newBook.lastReadTime = System.currentTimeMillis();
						
						dao.insertBook(newBook);
						
						// The row is read back to confirm the insert worked; on failure a toast is
						// shown and no task is sent.
						if (dao.getBookById(newBook.bookId) != null )
						{
							task = new DownloadTask();
							task.setTaskId(item.getName());
				        	task.setSource(url);
				        	task.setDest(filePath);
				        	task.setDownloadType(2);
				        	task.setLastModified(System.currentTimeMillis());
				        	
							// Registered once, on the activity, for both download actions so that
							// handleIntent can report the result; release unregisters it.
							if (downloadReceiver == null)
							{
				                downloadReceiver = new DownloadReceiver();
				                downloadReceiver.setIntentHandler(this);
				                
				                IntentFilter filter = new IntentFilter();
				                filter.addAction("DownloadTask");
				                filter.addAction("DownloadTaskDelete");
				                activity.registerReceiver(downloadReceiver, filter);
							}
							
				            // Action 5 with the parcelable task asks the service to queue it; the
				            // task id is the item name, which handleIntent later looks up.
				            Intent intent = new Intent(activity.getApplicationContext(), DownloadService.class);
				            Bundle ext = new Bundle();
				            ext.putInt("action", 5);
				            ext.putParcelable("task", task);
				    		intent.putExtras(ext);
				            
				            activity.startService(intent);
						}
						else
						{
							ToastHelper.showToast(activity, "图书信息添加失败。");
						}
					}
				}
			}
			
		}
	}
		
	/**
	 * Listeners are built during field initialization with this presenter: dialog 204 uses
	 * deleteConfirmListener, 207 uses deleteAllListener and 205 uses scanListener.
	 */
	private DialogInterface.OnClickListener deleteConfirmListener = new AnnotationSaveListener(this);
	
	private DialogInterface.OnClickListener deleteAllListener = new OkClickListener(this);
	
	private DialogInterface.OnClickListener scanListener = new BookLoadClickListener(this);
	
	/**
	 * The refresh receiver is registered only once, but dialog 205 is shown on every call while
	 * external storage is ready.
	 */
	public void registerRefreshReceiver()
	{
		if (refreshReceiver == null)
		{
			refreshReceiver = new RefreshReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("Broadcast_RefreshPage");
			activity.registerReceiver(refreshReceiver, filter);
		}
		
		if (WeFoundEnvironment.ensureExternalStorageReady(activity))
			DialogHelper.showDialog(activity, 205, scanListener, null);
	}
  	
  	/**
  	 * An empty or null comment only shows a toast. Otherwise RunTask runs LoadResultRunnable with
  	 * the book code and comment, then CommentResultRunnable.
  	 */
  	public void postComment(String bookCode, final String commentString)
  	{
  		if (commentString == null || commentString.length() == 0)
  		{
  			ToastHelper.showToast(activity, "评论内容为空。");
  			return;
  		}
  		
  		// The same holder is given to both runnables.
  		final ValueHolder result = new ValueHolder();
  		RunTask task = new RunTask(activity, 
  				new LoadResultRunnable(this, result, bookCode, commentString),
  				new CommentResultRunnable(this, result), true, true, true, activity.getString(R.string.hint_posting_request));
  		
  		task.execute(new Void[]{null, null, null});
  	}
  	
  	private DialogInterface.OnClickListener searchListener = new SearchClickListener(this);
  	
  	private DialogInterface.OnClickListener webSearchListener = new WebSearchClickListener(this);

	protected void shareBook(String bookCode, String title)
	{
		if (bookCode == null)
			return;
		
		if (title == null)
			title = "";
		
		// The subject comes from the book_share_info format filled with the title, and is sent as
		// both EXTRA_TITLE and EXTRA_TEXT inside a chooser.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
        
		String subject = String.format(activity.getString(R.string.book_share_info), title);
		intent.putExtra(Intent.EXTRA_TITLE, subject);
		intent.putExtra(Intent.EXTRA_TEXT, subject);
		
		intent = Intent.createChooser(intent, activity.getString(R.string.dialogtitle_share));
		activity.startActivity(intent);
	}
	
  	public void showSearchDialog()
  	{
  		// pageName must be non-null. The comment page shows no search dialog.
  		if (pageName.equalsIgnoreCase("page_web_bookcomment"))
  			return;
  		
  		// Web pages get dialog 202 with the web search listener; all other pages get dialog 201.
  		if (isWebPage(pageName))
  		{
  			DialogHelper.showDialog(activity, 202, webSearchListener, null);
  		}
  		else
  			DialogHelper.showDialog(activity, 201, searchListener, null);
  	}
	
	public void scanReservedBooks()
	{
		// When scan_reservedpath (default true) is false, the preference is written as false again
		// and the scan is skipped.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		if (settings == null || !settings.getBoolean("scan_reservedpath", true))
		{
         	settings.edit().putBoolean("scan_reservedpath", false).commit();
         	
         	return;
		}
		
		File file = new File(WeFoundEnvironment.systemBooksDirPath);
		
		boolean assetsCopy = false;
		
		try
		{
			// An IOException while listing assets is printed, and the listing is then treated as
			// having no book assets.
			String[] fileList = activity.getAssets().list("");
			
			if (fileList != null && fileList.length > 0)
			{
				for(int i = 0; i < fileList.length; i++)
				{
					// Uses contains, not endsWith, so an asset named "a.xeb.bak" also counts.
					if (fileList[i].toLowerCase().contains(".xeb"))
					{
						assetsCopy = true;
						break;
					}
				}	
			}
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		
		// The copy task runs if the system books directory exists or at least one asset matched;
		// AssetBookCopyRunnable gets the preferences, and RefreshRunnable runs after it.
		if (file.exists() || assetsCopy)
		{
			RunTask task = new RunTask(activity,
					new AssetBookCopyRunnable(this, settings),
					new RefreshRunnable(this),
					true, true, false, activity.getResources().getString(R.string.scan_reservedbooks_hint));

			task.execute();
		}
	}
    
	/**
	 * Does nothing; no activity results are handled here.
	 */
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data){}

	/**
	 * On page_lib, a cover image click opens the book detail page. Ratio and animation views call
	 * onItemAction with actionOnly true, which reads the state from getPageNumber. Each view tag
	 * must be a list item or null.
	 */
	@Override
	public void onViewAction(View view)
	{
		if (view != null)
		{
			if (view.getId() == R.id.item_image)
			{
				// The view tag must be a com.lorraro.wefound.model.BookInfo2 or null.
				com.lorraro.wefound.model.BookInfo2 item = (com.lorraro.wefound.model.BookInfo2)view.getTag();
				
				if (item == null)
					return;
				
				if (pageName.equalsIgnoreCase("page_lib"))
				{
					if (pageListener != null)
						pageListener.openActivity("page_bookdetail", null, item.getDisplayName(), item.getDescriptionOrItem());
				}
			}
			else if (view.getId() == R.id.item_ratio || view.getId() == R.id.item_anim)
			{
				com.lorraro.wefound.model.BookInfo2 item = (com.lorraro.wefound.model.BookInfo2)view.getTag();

				onItemAction(item, true);
			}
		}
	}
	
	/**
	 * Returns null; the dialogs come from DialogHelper by numeric id.
	 */
	@Override
	public Dialog createDialog(int type)
	{
		return null;
	}
}
