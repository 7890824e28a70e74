/*
 * Content provider for book pages that restyles toolbar buttons by section level and adjusts
 * loaded content by page name. For "page_store", doLoadPage trims the chapters to the last one and
 * gives its books a description and an icon from resource arrays. For "page_web_bookread", it adds
 * a download prompt to untitled books in a final level-4 chapter. bindItem finds buttons in the
 * activity's toolbar by using each highlight Section as the view tag.
 */
package com.lorraro.wefound.ui.actions;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.model.BookContent;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.model.ChapterEntry;
import com.lorraro.wefound.model.ContentItem;
import com.lorraro.wefound.model.ReferenceItem;
import com.lorraro.wefound.model.Section;
import com.lorraro.wefound.model.TextItem;
import com.lorraro.wefound.ebook.widget.PageContentProvider;
import com.lorraro.wefound.widget.PageRequest;

import java.util.List;

public class ToolbarPage extends PageContentProvider {

	@Override
	public void bindItem(Object item, int position, Activity activity, View view) {
		if (item != null && (item instanceof BookContent)) {
			List<Section> fragmentSections = ((BookContent) item).getHighlights();
			LinearLayout toolbar = null;
			try {
				// If the view with this id is not a LinearLayout, toolbar stays null and no button
				// is restyled.
				toolbar = (LinearLayout) activity.findViewById(R.id.item_toolbar);
			} catch (ClassCastException e) {
			}

			if (fragmentSections != null && toolbar != null) {
				for (Section section : fragmentSections) {
					Button button = null;

					try {
						// Buttons are looked up with the Section object as tag. A missing or
						// non-Button view leaves button null, and that section is skipped.
						button = (Button) toolbar.findViewWithTag(section);
					} catch (Exception e) {
					}

					if (button != null) {
						int nLevel = section.getLevel();
						int bgResId = 0;

						switch (nLevel) {
						case 1: // 下载
							bgResId = R.drawable.common_bg_download_selector;
							break;
						case 5: // 阅读
							bgResId = R.drawable.common_bg_read_selector;
							break;
						case 10001: // 阅读
							bgResId = R.drawable.common_bg_read_selector;
							break;
						case 10002: // 分享
							bgResId = R.drawable.common_bg_share_selector;
							break;
						case 10003: // 下载
							bgResId = R.drawable.common_bg_download_selector;
							break;
						}

						// Levels not listed above leave bgResId at 0, so the button keeps its
						// current background.
						if (bgResId != 0) {
							button.setBackgroundResource(bgResId);
						}
					}
				}
			}
		}
	}
	
	@Override
	public Object doLoadPage(Activity context, PageRequest request) {
		Object obj = super.doLoadPage(context, request);
		
		// 商店页填充默认描述和图标
		if (request != null && request.pageName != null && obj != null && (obj instanceof BookContent)) {
			if (request.pageName.equals("page_store")) {
				fillDescriptions(context, (BookContent)obj);
			}
			else if (request.pageName.equals("page_web_bookread")) {
				markRequiredDownloads(context, (BookContent)obj);
			}
		}
		
		return obj;
	}
	
	protected void fillDescriptions(Activity context, BookContent bookContent) {
		if (bookContent != null) {

			ChapterEntry chapter = null;
			List<ChapterEntry> chapters = bookContent.getChapters();
			if (chapters != null) {
				// Chapters before the last are removed in place, from the highest index down, so
				// the indices still to be removed stay valid. With 3 chapters it removes index 1,
				// then index 0, leaving the old index 2.
				if (chapters.size() > 1) {
					// 只保留最后一个章节
					int nSize = chapters.size();
					chapter = chapters.get(nSize - 1);
					for (int i = nSize - 2; i >= 0; i--) {
						chapters.remove(i);
					}
					bookContent.setChapters(chapters);
				} else if (chapters.size() > 0) {
					chapter = (ChapterEntry) bookContent.getChapters().get(0);
				}

				if (chapter != null) {
					List<BookInfo2> bookItems = (List<BookInfo2>) chapter.getEntries();
					if (bookItems != null) {
						Resources rs = context.getResources();
						String[] descriptions = rs.getStringArray(R.array.wefound_descriptions);
						TypedArray iconIds = rs.obtainTypedArray(R.array.wefound_icons);
						int nSize = bookItems.size();
						
						// nSize becomes the smallest of the book, description and icon counts. For
						// example, 5 books, 3 descriptions and 4 icons give 3, and books past that
						// get nothing.
						if (descriptions != null && descriptions.length < nSize) {
							nSize = descriptions.length;
						}
						
						if (iconIds != null && iconIds.length() < nSize) {
							nSize = iconIds.length();
						}
						
						for (int nIndex = 0; nIndex < nSize; nIndex++) {
							BookInfo2 item = bookItems.get(nIndex);
							
							if (item.getName() == null) {
								item.setName(item.getTitle());
							}

							item.addItem(new ReferenceItem(null, descriptions[nIndex], null));
							// The icon is stored as its resource id in decimal text, or 0 if the
							// array entry has no id.
							item.addItem(new TextItem(String.valueOf(iconIds.getResourceId(nIndex, 0)), null));
						}
						
						// The TypedArray must be recycled once all ids have been read.
						iconIds.recycle();
					}
				}
			}
		}
	}
	
	protected void markRequiredDownloads(Activity context, BookContent bookContent) {
		if (bookContent != null) {
			ChapterEntry chapter = null;
			List<ChapterEntry> chapters = bookContent.getChapters();
			if (chapters != null) {
				// Unlike fillDescriptions, this method leaves the chapter list untouched.
				if (chapters.size() > 1) {
					chapter = chapters.get(chapters.size() - 1);
				}
				else if (chapters.size() > 0) {
					chapter = (ChapterEntry) bookContent.getChapters().get(0);
				}
				
				if (chapter != null && chapter.getLevel() == 4) {
					List<BookInfo2> books = (List<BookInfo2>) chapter.getEntries();
					if (books != null) {
						int nCount = books.size();
						for (int i = 0; i < nCount; i++) {
							BookInfo2 book = books.get(i);
							if (book != null) {
								ContentItem contentItem = book.findItem(ContentItem.REFERENCE_ITEM, 0);
								if (contentItem != null) {
									ReferenceItem reference = (ReferenceItem)contentItem;
									// Books whose first reference item reads "谢谢阅读" are left
									// alone. Other books with no title get item 1 replaced by a
									// "请下载图书" reference.
									if (!reference.getValue().equals("谢谢阅读")) {
										if (book.getTitle() == null || book.getTitle().length() == 0) {
											ReferenceItem refItem = new ReferenceItem(null, "请下载图书", null);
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
	}
}
