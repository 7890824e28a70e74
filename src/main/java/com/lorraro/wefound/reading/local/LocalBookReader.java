/*
 * Reads a book from a local file path: open only stores the path, and deleteBook and isGbEncoded
 * are the calls that touch the file. deleteBook removes the book together with the .xbi and .nif
 * cache files whose paths CachePaths builds from the book's file name. isGbEncoded streams the
 * file through CharsetDetector and gives true only when the result is "GB". The other methods
 * return fixed values: null for info, catalog, notes and cover, and 1 for deleteNote.
 */
package com.lorraro.wefound.reading.local;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.reading.BookInfo2;
import com.lorraro.wefound.reading.BookReader;
import com.lorraro.wefound.reading.Catalog;
import com.lorraro.wefound.reading.ReadMark;
import com.lorraro.wefound.reading.detector.CharsetDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * 读取本地文件的书籍阅读器
 *
 */
public class LocalBookReader implements BookReader {
	String path = "";
	
	
	@Override
	public boolean open (String path) {
		// Returns true without checking the file, so a bad path only shows up later, in
		// isGbEncoded or deleteBook.
		this.path = path;
		return true;
	}

	
	@Override
	public int deleteNote (ReadMark mark) {
		return 1;
	}

	
	@Override
	public Bitmap loadCover (Context context) {
		return null;
	}

	
	@Override
	public BookInfo2 getBookInfo () {
		return null;
	}
	
	
	@Override
	public Catalog getCatalog () {
		return null;
	}
	
	
	@Override
	public List loadNotes (int type) {
		return null;
	}
	
	@Override
	public void deleteBook() {
        try {
            File book = new File(path);
            if (book.exists()) {
                book.delete();
            }

            // CachePaths returns null for a path with no '/' or with no '.' in its file name. new
            // File then throws NullPointerException, the catch below handles it, and the .nif
            // deletion is skipped.
            File xbi = new File(CachePaths.getXbiPath (this.path));
            if (xbi.exists()) {
                xbi.delete();
            }

            File nif = new File(CachePaths.getNifPath (this.path));
            if (nif.exists()) {
                nif.delete ();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	@Override
	public void close () {
	}

	
	@Override
	public boolean isGbEncoded() {
		// Stays null when the file is missing or reading fails, so those cases give false.
		String encoding = null;
		boolean isGb = false;
		FileInputStream stream = null;
		
		try {
			stream = new FileInputStream(path);
			
			encoding = CharsetDetector.detect(stream);

		} catch (FileNotFoundException e) {
			AppLog.info ("file not found: " + path);
		} catch (IOException e) {
			AppLog.info ("IOException occur when detecting file:" + path);
		} finally {
			try {
				// the stream is null when the file could not be opened
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (encoding != null && encoding.equals ("GB")) {
			isGb = true;
		}
		
		return isGb;
	}
}
