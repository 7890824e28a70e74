/*
 * Extends ToolbarPage for the "page_web" and "page_web_bookread" pages. After the base load,
 * markPurchasable decrypts the book purchase fields and the contents of level-1 highlights and
 * notes. It also clears the creator of books that already have a download task, and adds a
 * purchase prompt to untitled books in a final level-4 chapter. bindItem then styles level-1
 * buttons whose book still has a creator as purchase buttons.
 */
package com.lorraro.wefound.ui.actions;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.model.BookContent;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.model.ChapterEntry;
import com.lorraro.wefound.model.ContentItem;
import com.lorraro.wefound.model.ReferenceItem;
import com.lorraro.wefound.model.Section;
import com.lorraro.wefound.download.task.TaskDao;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.pay.DesUtil;
import com.lorraro.wefound.widget.PageRequest;

import java.util.List;

public class WebToolbar extends ToolbarPage {
	
	/**
	 * Page name of the last load handled here, or empty; bindItem reads it to color bookread
	 * values.
	 */
	private String pageType = "";

	protected void markPurchasable(Activity activity, BookContent bookContent) {
		if (bookContent != null && activity != null && !activity.isFinishing()) {
			boolean bModified = false;
			
			List<ChapterEntry> entries = bookContent.getChapters();
			if (null != entries) {
				ChapterEntry chapter = null;
				for (ChapterEntry entry : entries) {
					// Only level-6 chapters hold the books whose fields are decrypted here.
					if (entry != null && entry.getLevel() == 6) {
						List<BookInfo2> bookList = (List<BookInfo2>) entry.getEntries();
						if (bookList != null) {
							// 解密图书字段, 已在下载任务中的图书清除购买标记
							int nCount = bookList.size();
							BookDao bookDao = new BookDao(activity);
							TaskDao taskDao = new TaskDao(activity);
							for (int nIndex = 0; nIndex < nCount; nIndex++) {
								BookInfo2 book = bookList.get(nIndex);
								// Creator, language and publisher are decrypted in place, so
								// BookDownloadPage later passes these decrypted fields to
								// PayLauncher.
								book.setCreator(com.lorraro.wefound.pay.DesUtil.decrypt(book.getCreator()));
								book.setLanguage(com.lorraro.wefound.pay.DesUtil.decrypt(book.getLanguage()));
								book.setPublisher(com.lorraro.wefound.pay.DesUtil.decrypt(book.getPublisher()));
								
								String bookName = book.getName();
								if (bookName != null && bookName.length() > 0) {
									int nLocation = bookDao.getBookLocation(bookName);
									// A location of 0 or -1 skips the task lookup and keeps the
									// creator.
									if (nLocation != 0 &&
										nLocation != -1) {
										// 查询是否已经在队列中
										Object task = taskDao.findTaskById(bookName);
										// Once the creator is cleared, the menu, this toolbar and
										// BookDownloadPage treat the book as download-only rather
										// than purchasable.
										if (task != null) {
											book.setCreator(null);
										}
									}
								}
							}
						}
						
						// Set for any level-6 chapter, even one with no book list; this enables
						// the prompt and the section decryption below.
						bModified = true;
					}
				}
				
				if (bModified && entries.size() > 0) {
					chapter = entries.get(entries.size() - 1);
					if (chapter != null && chapter.getLevel() == 4) {
						List<BookInfo2> books = (List<BookInfo2>) chapter.getEntries();
						if (books != null) {
							int nCount = books.size();
							for (int i = 0; i < nCount; i++) {
								BookInfo2 book = books.get(i);
								if (book != null) {
									ContentItem contentItem = book.findItem(3, 0);
									if (contentItem != null) {
										ReferenceItem reference = (ReferenceItem)contentItem;
										// Same rule as markRequiredDownloads, but with a purchase
										// prompt. For "page_web_bookread", that method has already
										// run inside super.doLoadPage.
										if (!reference.getValue().equals("谢谢阅读")) {
											if (book.getTitle() == null || book.getTitle().length() == 0) {
												ReferenceItem refItem = new ReferenceItem(null, "请购买图书", null);
												book.setItemAt(1, refItem);
											}
										}
									}
								}
							}
						}
					}
				}
			}

			if (bModified) {
				List<Section> fragmentSections = bookContent.getHighlights();
				List<Section> lableSections = bookContent.getNotes();
				if (fragmentSections != null) {
					int nCount = fragmentSections.size();
					for (int i = 0; i < nCount; i++) {
						Section fragment = fragmentSections.get(i);
						if (fragment.getLevel() == 1) {
							// Only level-1 sections, which carry the download link, are decrypted.
							fragment.setContent(DesUtil.decrypt(fragment.getContent()));
						}
					}
				}
				if (lableSections != null) {
					int nCount = lableSections.size();
					for (int i = 0; i < nCount; i++) {
						Section label = lableSections.get(i);
						if (label.getLevel() == 1) {
							label.setContent(DesUtil.decrypt(label.getContent()));
						}
					}
				}
			}
		}
	}
	
	@Override
	public void bindItem(Object item, int position, Activity activity, View view) {
		// The base class sets level-based backgrounds first; for level-1 buttons, the purchase
		// background below replaces them.
		super.bindItem(item, position, activity, view);

		if (item != null && (item instanceof BookContent)) {
			// Only doLoadPage sets pageType, so binding before any load, or after loading another
			// page, leaves the text color unchanged.
			if (view != null && pageType != null && pageType.equalsIgnoreCase("page_web_bookread")) {
				View valueView = view.findViewById(R.id.item_value);
				if (valueView != null && (valueView instanceof TextView)) {
					TextView webview = (TextView) valueView;
					webview.setTextColor(Color.RED);
				}
			}
			
			List<Section> fragmentSections = ((BookContent) item).getHighlights();
			// 可购买图书按钮高亮
			LinearLayout toolbar = null;
			try {
				toolbar = (LinearLayout) activity.findViewById(R.id.item_toolbar);
			} catch (ClassCastException e) {
			}

			if (fragmentSections != null && toolbar != null) {
				for (Section section : fragmentSections) {
					Button button = null;

					try {
						button = (Button) toolbar.findViewWithTag(section);
					} catch (Exception e) {
					}

					if (button != null) {
						int nLevel = section.getLevel();
						if (nLevel == 1) {
							BookInfo2 bookInfo = (BookInfo2)section.peekValue();
							if (bookInfo != null) {
								String author = bookInfo.getCreator();
								if (author != null && author.length() > 0) {
									button.setBackgroundResource(R.drawable.common_bg_purchase_selector);
									button.setText(R.string.book_purchase);
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public Object doLoadPage(Activity context, PageRequest request) {
		Object obj = super.doLoadPage(context, request);
		
		// Reset on every load so that a previous page's type cannot carry over into bindItem.
		pageType = "";
		
		if (request != null && request.pageName != null && obj != null && (obj instanceof BookContent)) {
			if (request.pageName.equals("page_web")
					|| request.pageName.equals("page_web_bookread")) {
				
				pageType = request.pageName;
				markPurchasable(context, (BookContent)obj);
			}
		}
		
		return obj;
	}
}
