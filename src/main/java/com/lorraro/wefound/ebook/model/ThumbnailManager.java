/*
 * Builds cover and thumbnail images for books that lack them and records their paths. The single
 * instance from getInstance starts a ThumbnailThread that calls the static regenerateThumbnails,
 * and a static lock keeps passes from overlapping. A pass asks each book's reader for a cover
 * bitmap and writes a large and a small JPEG through saveThumbnail, or falls back to
 * ReaderManager's cover paths. It then saves both paths through BookDao.
 */
package com.lorraro.wefound.ebook.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.lorraro.util.FileCopier;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.ebook.entity.BookEntry;
import com.lorraro.wefound.model.BookFileItem;
import com.lorraro.wefound.reading.BookReader;
import com.lorraro.wefound.reading.ReaderManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class ThumbnailManager {

	private static ThumbnailManager instance = null;
	private ThumbnailThread thread = null;
	private Context context = null;
	
	private ThumbnailManager(Context context) {	
		this.context = context;
	}
	
	/**
	 * Only the first caller's context is kept; later contexts are ignored.
	 */
	public static ThumbnailManager getInstance(Context context) {
		if(instance == null) {
			synchronized(ThumbnailManager.class) {
				if(instance == null) {
					instance = new ThumbnailManager(context);
				}
			}
		}
		return instance;
	}
	
	private static byte []lock = new byte[0];

	protected static String saveThumbnail(Context context, Bitmap bitmap, String bookId, boolean isLarge) {
		// Large images are 256x355 and small ones 72x90.
		int requiredHeight = isLarge ? 355 : 90; 
		int requiredWidth = isLarge ? 256 : 72;
		// A zero-width bitmap keeps ratio 2 and therefore takes the crop path.
		float ratio = 2;
		if (bitmap.getWidth() > 0) {
			ratio = (float) bitmap.getHeight() / bitmap.getWidth();
		}
		// scale if the ratio is between 1.4 and 1.8, else crop
		Bitmap image = bitmap;
		// For example, a 600x900 cover gives ratio 1.5 and is scaled straight to 256x355. A
		// 600x600 cover gives ratio 1.0 and goes to extractThumbnail, which center-crops to
		// 256x355.
		if (bitmap.getHeight() >= requiredHeight
				&& bitmap.getWidth() >= requiredWidth && ratio < 1.8F
				&& ratio > 1.4F) {
			image = Bitmap.createScaledBitmap(bitmap, requiredWidth,
					requiredHeight, false);
		} else {
			image = ThumbnailUtils.extractThumbnail(bitmap, requiredWidth, requiredHeight);
		}
		FileCopier fc = new FileCopier(context);
		try {
			// For book id 42 at small size the path is the small directory name, the separator and
			// then "42.jpg". Any existing file is overwritten, since the stream opens without
			// append.
			String thumbFile = String.format("%s%s%s.jpg", isLarge ? WeFoundEnvironment.largeThumbDirName
							: WeFoundEnvironment.smallThumbDirName, File.separator, bookId);
			fc.createDirectory(thumbFile);
			File file = fc.getFile(thumbFile);
			if (file != null) {
				OutputStream os = new FileOutputStream(file, false);
				image.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.flush();
				os.close();
				image.recycle();

				return file.getPath();
			}
		} catch (IOException e) {
		}
		// Null when no file could be obtained or writing failed.
		return null;
	}
	
	public static void regenerateThumbnails(Context context) {
		synchronized(lock) {
			BookDao dao = new BookDao(context);
			
			List books = dao.getUnthumbedBooks();
			if (books == null || books.size() == 0) {
				return;
			}
			// Both directories are emptied before any new file is written, and only when at least
			// one book needs thumbnails.
			clearThumbnailDir(context);
			
			Iterator ite = books.iterator();
			while (ite.hasNext()) {
				BookFileItem item = (BookFileItem)ite.next();
				if (item == null) continue;
				String filePath = item.getPath();
				if(filePath == null) continue;
				
				String coverFile = null;
				String thumbFile = null;
				
				BookReader reader = ReaderManager.getReader(filePath);
				if (reader != null) {
					if(reader.open(filePath)) {
						Bitmap bitmap = reader.loadCover(context);
						if (bitmap != null) {
							coverFile = saveThumbnail(context, bitmap,
									item.getId(), true);
							thumbFile = saveThumbnail(context, bitmap,
									item.getId(), false);
							bitmap.recycle();
						} else {
							// Without a decoded bitmap, the paths come from ReaderManager instead.
							coverFile = ReaderManager.getBookCover(filePath);
							thumbFile = ReaderManager.getBookThumbnail(filePath);
						}
						reader.close();
					}
				}
				
				// Missing paths are saved as empty strings, so every listed book still gets an
				// entry.
				if(coverFile == null) coverFile = "";
				if(thumbFile == null) thumbFile = "";
				BookEntry entry = new BookEntry(item.getId(), coverFile, thumbFile);
				
				dao.saveThumb(entry);
			}
		}
	}
	
	protected static void clearThumbnailDir(Context context) {
		FileCopier fc = new FileCopier(context);
		fc.clearDirectory(WeFoundEnvironment.largeThumbDirName);
		fc.clearDirectory(WeFoundEnvironment.smallThumbDirName);
	}
	
	/**
	 * A new worker is created when there is none or the last one has finished, and start is called
	 * only while it is not alive.
	 */
	public void startThread() {
		synchronized(ThumbnailThread.class) {
			// A terminated Thread cannot be started again, so a fresh instance replaces it.
			if(thread == null || thread.getState() == Thread.State.TERMINATED) {
				thread = new ThumbnailThread(this, context);
			}
			if(thread != null && !thread.isAlive()) thread.start();
		}
	}
	
}
