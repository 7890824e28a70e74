/*
 * Exposes an xeb book's metadata, catalog, cover and notes by path. open only records the path,
 * and each later query passes that path to static NativeXeb calls, returning null when external
 * storage is not ready. Listing and deleting notes go through the BookStorage reading callback in
 * WeFoundEnvironment rather than the path, so those calls need that callback to be set. deleteBook
 * removes the book together with the .xbi and .nif files that CachePaths derives from the same
 * path.
 */
package com.lorraro.wefound.reading.xeb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.reading.BookInfo2;
import com.lorraro.wefound.reading.BookReader;
import com.lorraro.wefound.reading.BookStorage;
import com.lorraro.wefound.reading.Catalog;
import com.lorraro.wefound.reading.CatalogElement;
import com.lorraro.wefound.reading.ReadMark;
import com.lorraro.xebkit.CatalogInfo;
import com.lorraro.xebkit.CoverInfo;
import com.lorraro.xebkit.NativeXeb;

import java.io.File;
import java.util.List;

/**
 * Book source backed by an xeb file, read through the native xebkit interface.
 * @see BookReader
 */
public class XebBookSource implements BookReader {	
	/**
	 * Path given to open, or empty until then, so native lookups made before open receive an empty
	 * path.
	 */
	String bookPath;
	
	public XebBookSource() {
		this.bookPath = "";
	}

	@Override
	public boolean open(String path) {
		// Only stores the path and opens nothing, so this returns true for any argument; a bad
		// path shows up later as null results.
		bookPath = path;
		return true;
	}

	@Override
	public void close() {
		return;
	}
	
	@Override
	public boolean isGbEncoded() {
		return true;
	}

	@Override
	public void deleteBook() {
		// The three deletions run in order inside one try. If CachePaths returns null for a path
		// without a '/' or an extension, new File throws NullPointerException, the stack trace is
		// printed and the remaining files stay in place.
		try {
			File file = new File(bookPath);
			if (file.exists()) {
				file.delete();
			}
			
			file = new File(CachePaths.getXbiPath(bookPath));
			if (file.exists()) {
				file.delete();
			}
			
			file = new File(CachePaths.getNifPath(bookPath));
			if (file.exists()) {
				file.delete();
			}
		}catch (Exception e) {e.printStackTrace();}
	}
	
	@Override
	public BookInfo2 getBookInfo() {
		BookInfo2 bookInfo = null;
		if (!WeFoundEnvironment.isExternalStorageReady) {
			AppLog.info("invalid sdcard");
		} else {
			com.lorraro.xebkit.BookInfo xeb_book_info = NativeXeb.XEBGetBookInfo(bookPath);
			if (xeb_book_info != null) {
				bookInfo = new BookInfo2();
				bookInfo.setBookName(xeb_book_info.book_id);
				bookInfo.setAuthor(xeb_book_info.book_name);
				bookInfo.setCover(xeb_book_info.book_author);
				bookInfo.setIntro(xeb_book_info.book_description);
				bookInfo.setCategory(xeb_book_info.book_date);
			}
		}
		return bookInfo;
	}

	@Override
	public Catalog getCatalog() {
		Catalog catalog = null;
		if (!WeFoundEnvironment.isExternalStorageReady) {
			AppLog.info("invalid sdcard");
		} else {
			CatalogInfo[] array = NativeXeb.XEBGetCatalogData(bookPath);
			if (array != null && array.length > 0) {
				catalog = new Catalog();
				// Element numbers start at 1, so the first CatalogInfo becomes element 1. The
				// anchor block id and name are copied so that gotoCatalog can hand them back to
				// the engine.
				for (int i=0; i<array.length; i++) {
					catalog.addElement(new CatalogElement(i + 1, 0, array[i].catalog_name, array[i].anchor_blockid, array[i].anchor_name));
				}
			}
		}
		return catalog;
	}

	@Override
	public Bitmap loadCover(Context context) {
		Bitmap bitmap = null;
		if (!WeFoundEnvironment.isExternalStorageReady) {
			AppLog.info("invalid sdcard");
		} else {
			CoverInfo cover = NativeXeb.XEBSaveCoverImage(bookPath);
			// Missing or empty image data leaves the result null. decodeByteArray also returns
			// null when the bytes cannot be decoded as an image.
			if (cover != null && cover.image_data != null && cover.image_data.length > 0) {
				bitmap = BitmapFactory.decodeByteArray(cover.image_data, 0, cover.image_data.length);
			}
		}
		return bitmap;
	}
	
	@Override
	public List loadNotes(int type) {
		List list = null;
		// Types 2 and 3 both pass the same type on to the callback's listNotes. Any other type, or
		// a missing callback, returns null.
		switch (type) {
		case 2: {
			BookStorage callback = WeFoundEnvironment.getReadingCallback();
			if (callback == null) {
				AppLog.info("readmark need content is loaded.");
			} else {
				list = callback.listNotes(type);
			}
			break;
		}
		case 3: {
			BookStorage callback = WeFoundEnvironment.getReadingCallback();
			if (callback == null) {
				AppLog.info("readmark need content is loaded.");
			} else {
				list = callback.listNotes(type);
			}
			break;
		}
		}
		return list;
	}
	
	/**
	 * Switches on getType: 2 deletes a brighten note and 3 deletes a postil note, using the id
	 * parsed from getMarkId. A non-numeric mark id throws NumberFormatException. Returns 0 after
	 * the native call, -1 without a reading callback, and 1 for any other id.
	 */
	@Override
	public int deleteNote(ReadMark mark) {
		int result = 1;
		switch (mark.getType()) {
		case 2: {			
			BookStorage callback = WeFoundEnvironment.getReadingCallback();
			if (callback == null) {
				AppLog.info("readmark need content is loaded.");
				result = -1;
			} else {
				// The callback is only tested for presence and is not called. The Ex delete
				// variants are keyed by the parsed id alone.
				NativeXeb.XEBDelBriNoteEx(Integer.parseInt(mark.getMarkId()));
				result = 0;
			}
			break;
		}
		case 3: {
			BookStorage callback = WeFoundEnvironment.getReadingCallback();
			if (callback == null) {
				AppLog.info("readmark need content is loaded.");
				result = -1;
			} else {
				NativeXeb.XEBDelPostilNoteEx(Integer.parseInt(mark.getMarkId()));
				result = 0;
			}
			break;
		}
		}
		return result;
	}
}
