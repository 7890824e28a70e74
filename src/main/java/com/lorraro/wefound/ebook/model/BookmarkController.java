/*
 * Presenter for one book's bookmark, highlight and note lists. resolveType maps the page name to
 * mark type 1, 2 or 3, and every action returns early on -1. The confirm methods store the shelf
 * and keyword on inherited fields, then show a dialog whose listener acts on the answer.
 * deleteMark removes one mark at once through the reading engine and the DAO. deleteCheckedMarks
 * and deleteAllMarks hand a mark list to a ReadMarkDeleteTask, and only one such task is held at a
 * time. bookId, set through setBookId, selects the book for every lookup and every page opened.
 */
package com.lorraro.wefound.ebook.model;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.ui.DialogHelper;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.ebook.entity.BookInfo2;
import com.lorraro.wefound.reading.BookReader;
import com.lorraro.wefound.reading.CatalogElement;
import com.lorraro.wefound.reading.ReadMark;
import com.lorraro.wefound.reading.ReadMarkStore;
import com.lorraro.wefound.reading.ReaderManager;
import com.lorraro.wefound.reading.widget.DaoReadMarkStore;
import com.lorraro.wefound.widget.CheckableListAdapter;
import com.lorraro.wefound.widget.ListDataSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookmarkController extends BookListPresenter {

	private String bookId;
	/**
	 * Replaced by each bulk delete after the previous task is cancelled; release cancels it as
	 * well.
	 */
	private ReadMarkDeleteTask markDeleteTask;
	
	/**
	 * Reads the marks of the current type sorted by position and starts a task that deletes them. It
	 * returns early when the type is unknown, there are no marks, or the book row is missing.
	 */
	protected void deleteAllMarks() {
		// For example, both "page_bookmark" and "page_bookmarkdeleting" give type 1, so the list
		// page and its deleting page act on the same marks.
		int markType = resolveType(pageName);

		if(markType == -1) return;
		
		BookDao dao = new BookDao(activity);
		
		List marks = dao.getReadMarks(bookId, markType, "sort_by_position");
		
		if(marks != null && marks.size() > 0) {
			BookInfo2 book = dao.getBookById(bookId);
			
			if(book != null) {
				if(markDeleteTask != null) markDeleteTask.cancel(); 
				markDeleteTask = new ReadMarkDeleteTask(activity, createMarkStore(), this.pageListener, book, markType, marks);
				markDeleteTask.execute();
			}
		}
	}
	
	/**
	 * Factory hook: each delete task gets a fresh store from here.
	 */
	protected ReadMarkStore createMarkStore() {
		return new DaoReadMarkStore();
	}
	
	/**
	 * Used for checked-item and keyword confirmations; deleteAllListener below is used only by
	 * confirmDeleteAll.
	 */
	private DialogInterface.OnClickListener deleteConfirmListener = new EditConfirmListener(this);
	private DialogInterface.OnClickListener deleteAllListener = new ConfirmClickListener(this);
	
	@Override
	public Dialog createDialog(int id) {
		return super.createDialog(id);
	}
	
	/**
	 * Returns a reader already opened on the book's file, or null when the book row, its file path
	 * or a matching reader is missing. The caller must close it.
	 */
	private BookReader findReadingEngine(String bookId) {
		BookDao dao = new BookDao(activity);
		BookInfo2 book = dao.getBookById(bookId);
		BookReader reader = null;
		if(book != null && book.filePath != null) {
			reader = ReaderManager.getReader(book.filePath);
			if(reader != null) {
				reader.open(book.filePath);
			}
		}
		return reader;
	}
	
	@Override
	public void release() {
		// The running delete task is stopped before the base presenter releases its own state.
		if(markDeleteTask != null) {
			markDeleteTask.cancel();
			markDeleteTask = null;
		}
		super.release();
	}

	@Override
	public void confirmDeleteChecked(CheckableListAdapter bookShelf) {
		int markType = resolveType(pageName);
		
		if(markType == -1) return;
		if(bookShelf == null) return;
		// With no shelf or no checked rows, no dialog is shown and the stored shelf and keyword
		// stay as they were.
		if(bookShelf.checkedCount() <= 0) return;
		
		this.bookShelf = bookShelf;
		// Any keyword left over from an earlier confirmation is dropped.
		this.keyword = "";
		
		int msgId = 0;
		// Picks the dialog id per type: 1 gives 209, 2 gives 210, 3 gives 211.
		switch(markType) {
		case 1:
			msgId = 209;
			break;
		case 2:
			msgId = 210;
			break;
		case 3:
			msgId = 211;
			break;
		}
		
		DialogHelper.showDialog(activity, msgId, this.deleteConfirmListener, null);
	}

	/**
	 * Same confirmation as confirmDeleteChecked, but it keeps the given keyword and does not require any
	 * checked items.
	 */
	@Override
	public void confirmDeleteByKey(CheckableListAdapter bookShelf, String keyword) {
		int markType = resolveType(pageName);
		
		if(markType == -1) return;
		
		this.bookShelf = bookShelf;
		this.keyword = keyword;
		
		int msgId = 0;
		switch(markType) {
		case 1:
			msgId = 209;
			break;
		case 2:
			msgId = 210;
			break;
		case 3:
			msgId = 211;
			break;
		}
		
		DialogHelper.showDialog(activity, msgId, this.deleteConfirmListener, null);
	}

	@Override
	public void confirmDeleteAll() {
		int markType = resolveType(pageName);
		if(markType == -1) return;
		
		// A delete-all confirmation carries no shelf or key.
		bookShelf = null;
		keyword = "";
		int msgId = 0;
		// Delete-all uses its own dialog ids, 212 to 214, and its own listener.
		switch(markType) {
		case 1:
			msgId = 212;
			break;
		case 2:
			msgId = 213;
			break;
		case 3:
			msgId = 214;
			break;
		}
		
		DialogHelper.showDialog(activity, msgId, this.deleteAllListener, null);
	}

	/**
	 * Null or any other page name gives -1, which makes every caller do nothing.
	 */
	protected int resolveType(String pageName) {
		if(pageName == null) return -1;
		if(pageName.equals("page_bookmark") ||
				pageName.equals("page_bookmarkdeleting"))
			return 1;
		if(pageName.equals("page_bookbright") ||
				pageName.equals("page_bookbrightdeleting"))
			return 2;
		if(pageName.equals("page_booknote") ||
				pageName.equals("page_booknotedeleting"))
			return 3;
		return -1;
	}

	/**
	 * keyString is the mark's uid as a decimal string, and Integer.valueOf throws
	 * NumberFormatException if it is not numeric. If no reader is found, item stays null and index
	 * stays 1, so only the list row is removed and redrawn.
	 */
	protected void deleteMark(CheckableListAdapter listAdapter, String keyString) {
		if(listAdapter == null) return;
		if(keyString == null) return;
		
		int markType = resolveType(pageName);
		
		if(markType == -1) return;
		
		BookReader reader = null;
		BookDao dao = new BookDao(this.activity);
		ReadMark item = null;
		// 1 is the default result, -1 from deleteNote means nothing is removed, and any other
		// value also triggers a reload below.
		int index = 1;
		reader = findReadingEngine(bookId);
		if(reader != null) {
			item = dao.getReadMark(Integer.valueOf(keyString).intValue());
			switch(markType) {
			case 1:
				index = reader.deleteNote(item);
				break;
			case 2:
				index = reader.deleteNote(item);
				break;
			case 3:
				index = reader.deleteNote(item);
				break;
			}
		}
		
		// Without braces, only the deleteReadMark line depends on item != null. The rest of the
		// block runs whenever index != -1; the reader is closed in either case.
		if(index != -1) {
			if(item != null) 
				dao.deleteReadMark(item.getUid());
				// The reader's current marks of this type replace the stored rows for the book.
				if(index != 1 && reader != null) {
					List entries = reader.loadNotes(item.getType());
					if(entries != null) {
						dao.replaceReadMarks(item.getBookId(), item.getType(), entries);
					}
				}
				listAdapter.removeItem(keyString);
				listAdapter.redraw();
		}
		if(reader != null)
			reader.close();
	}
	
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	
	/**
	 * Each checked key is parsed as a mark uid, and keys with no stored mark are skipped. Nothing
	 * starts if no marks remain or the book row is missing.
	 */
	protected void deleteCheckedMarks(CheckableListAdapter listAdapter) {
		if(listAdapter == null) return;
		
		int markType = resolveType(pageName);
		
		if(markType == -1) return;
		
		BookDao dao = new BookDao(this.activity);
		List tasks = listAdapter.getCheckedKeys();
		if(tasks == null || tasks.size() == 0) return;
		
		List marks = new ArrayList();
		
		Iterator ite = tasks.iterator();
		while(ite.hasNext()) {
			String taskId = (String)ite.next();
			ReadMark mark = dao.getReadMark(Integer.valueOf(taskId).intValue());
			if(mark != null)
				marks.add(mark);
		}
		
		if(marks != null && marks.size() > 0) {
			BookInfo2 book = dao.getBookById(bookId);
			
			if(book != null) {
				if(markDeleteTask != null) markDeleteTask.cancel(); 
				markDeleteTask = new ReadMarkDeleteTask(activity, createMarkStore(), this.pageListener, book, markType, marks);
				markDeleteTask.execute();
			}
		}
	}

	/**
	 * Opens the deleting page that matches the current list page, passing bookId and request code
	 * 1. On a deleting page or any other page it does nothing.
	 */
	@Override
	public void showDeletingPage() {
		if(pageListener == null) return;
		if(pageName == null) return;
		if(pageName.equals("page_bookmark")) {
			pageListener.openActivityForResult("page_bookmarkdeleting", null, bookId, null, 1);	
		} else if(pageName.equals("page_bookbright")) {
			pageListener.openActivityForResult("page_bookbrightdeleting", null, bookId, null, 1);	
		} else if(pageName.equals("page_booknote")) {
			pageListener.openActivityForResult("page_booknotedeleting", null, bookId, null, 1);	
		}
	}

	@Override
	public void onItemClickByKey(ListDataSource listSource, String key) {
		if(listSource == null) return;
		if(pageListener == null) return;
		
		Object item = listSource.getItemByKey(key);
		
		// The chosen mark is stored globally before the reading page opens. Items of any other
		// kind are ignored.
		if(item instanceof ReadMark) {
			WeFoundEnvironment.setReadingMark((ReadMark)item);
			pageListener.openActivity("page_bookread", null, bookId, null);		
		} else if(item instanceof CatalogElement) {
			WeFoundEnvironment.setReadingCatalogElement((CatalogElement)item);
			pageListener.openActivity("page_bookread", null, bookId, null);		
		}
	}

	@Override
	public void onItemClick(ListDataSource listSource, int position) {
		if(listSource == null) return;
		
		Object item = listSource.getItemAt(position);
		
		if(item instanceof ReadMark) {
			WeFoundEnvironment.setReadingMark((ReadMark)item);
			pageListener.openActivity("page_bookread", null, bookId, null);		
		} else if(item instanceof CatalogElement) {
			WeFoundEnvironment.setReadingCatalogElement((CatalogElement)item);
			pageListener.openActivity("page_bookread", null, bookId, null);		
		}
	}

}
