/*
 * Finds new book files in a set of directories and records them in the book database.
 * scanAndImport gathers paths from fixed locations through collectScanPaths, while scanPath walks
 * one given directory. Both pass the collected list to importBooks. importBooks reopens each file,
 * inserts books whose id is not yet stored, rebuilds thumbnails and clears the scan_reservedpath
 * preference.
 */
package com.lorraro.wefound.ebook.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.ebook.entity.BookInfo2;
import com.lorraro.wefound.reading.BookReader;
import com.lorraro.wefound.reading.ReaderManager;

import java.io.File;
import java.util.ArrayList;

public class BookScanner {

	private void scanDirectory(Context ctx, String dirPath, boolean recurse,
			ArrayList bookList) {
		File root = new File(dirPath);
		if (!root.exists()) {
			return;
		}

		BookDao bdao = new BookDao(ctx);
		// Runs on every call, including each recursive one, so orphan cleanup repeats once per
		// directory visited.
		bdao.deleteOrphanBooks();
		if (root.isDirectory()) {
			File[] files = root.listFiles();
			if (files == null) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				String bookPath = file.getAbsolutePath();
				// Only files unknown by path, opened by a reader and GB-encoded are kept. Anything
				// else, directories and already known files alike, goes to the recursive branch,
				// where a non-directory does nothing beyond the orphan cleanup.
				if (file.isFile() && bdao.getBookByPath(bookPath) == null) {
					BookReader reader = ReaderManager.getReader(bookPath);
					if (reader != null) {
						boolean opened = reader.open(bookPath);
						if (opened) {
							if (reader.isGbEncoded()) {
								bookList.add(bookPath);
							}
							reader.close();
						}
					}
				} else if (recurse) {
					scanDirectory(ctx, bookPath, recurse, bookList);
				}
			}
		}
	}

	private void importBooks(Context ctx, ArrayList bookList) {
		// An empty list returns before thumbnails or the preference are touched.
		if (bookList == null || bookList.size() == 0) {
			return;
		}

		BookDao bdao = new BookDao(ctx);
		String unknownAuthor = ctx.getString(R.string.author_unknown);
		for (int i = 0; i < bookList.size(); i++) {
			String bookPath = (String) bookList.get(i);
			BookReader reader = ReaderManager.getReader(bookPath);
			if (reader != null && reader.open(bookPath)) {
				BookInfo2 bookInfo = new BookInfo2(reader.getBookInfo(),
						(String) bookList.get(i), unknownAuthor);
				bookInfo.lastReadTime = System.currentTimeMillis();
				// Checked by book id, not path, so two paths yielding the same id insert only
				// once.
				if (bdao.getBookById(bookInfo.bookId) == null) {
					bdao.insertBook(bookInfo);
				}

				reader.close();
			}
		}

		ThumbnailManager.regenerateThumbnails(ctx);
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		if (pref != null) {
			pref.edit().putBoolean("scan_reservedpath", false).commit();
		}
	}

	private ArrayList collectScanPaths(Context ctx) {
		ArrayList bookList = new ArrayList();
		String externalState = Environment.getExternalStorageState();
		boolean readable = false;
		boolean writable = false;
		// Mounted means readable and writable, read-only mounted means readable only, and any
		// other state means neither.
		if (Environment.MEDIA_MOUNTED.equals(externalState)) {
			readable = true;
			writable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalState)) {
			readable = true;
		}

		scanDirectory(ctx, WeFoundEnvironment.systemBooksDirPath, true,
				bookList);

		File bookRoot = new File(ctx.getApplicationInfo().dataDir
				+ File.separator + WeFoundEnvironment.booksDirName);
		if (bookRoot.exists()) {
			scanDirectory(ctx, bookRoot.getAbsolutePath(), true, bookList);
		}

		if (readable) {
			File external = Environment.getExternalStorageDirectory();
			if (external.exists()) {
				// recurse is false here, so only files directly in the storage root are taken.
				scanDirectory(ctx, external.getAbsolutePath(), false, bookList);
			}
		}

		// The ebook directory is only created when storage is writable
		File root = new File(WeFoundEnvironment.ebookDirPath);
		// The labeled break leaves the block without creating the directory when storage is not
		// both readable and writable. A directory that has just been created is not scanned in
		// this pass.
		ebookDir: if (!root.exists()) {
			if (!readable || !writable) {
				break ebookDir;
			}
			root.mkdir();
		} else {
			scanDirectory(ctx, root.getAbsolutePath(), true, bookList);
		}

		root = new File(ctx.getApplicationInfo().dataDir + File.separator
				+ "ebook");
		if (!root.exists()) {
			root.mkdir();
		} else {
			scanDirectory(ctx, root.getAbsolutePath(), true, bookList);
		}

		return bookList;
	}

	public void scanAndImport(Context ctx) {
		ArrayList bookList = collectScanPaths(ctx);
		importBooks(ctx, bookList);
	}

	public void scanPath(Context ctx, String dirPath) {
		ArrayList bookList = new ArrayList();
		scanDirectory(ctx, dirPath, true, bookList);
		importBooks(ctx, bookList);
	}
}
