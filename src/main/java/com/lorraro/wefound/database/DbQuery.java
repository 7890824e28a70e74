package com.lorraro.wefound.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorraro.wefound.CrashReporter;
import com.lorraro.wefound.db.DatabaseHelper;
import com.lorraro.wefound.model.BookContent;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.model.ChapterEntry;
import com.lorraro.wefound.model.NumberItem;
import com.lorraro.wefound.model.ReferenceItem;
import com.lorraro.wefound.model.TextItem;

/**
 * Runs raw SQL through DatabaseHelper. Each query opens the database and closes it again before
 * returning, and failures are reported to CrashReporter instead of being thrown.
 */
public class DbQuery {

	DatabaseHelper helper = null;

	public DbQuery (Context context) {
		helper = new DatabaseHelper (context);
	}
	

	/**
	 * Returns the first column of the first row as an int. Gives 0 when the database cannot be
	 * opened, the result is empty or the query fails.
	 */
	public int queryInt (String sql, String[] selectionArgs) {
		int number = 0;
		SQLiteDatabase db = openReadable();
		
		// Nothing was opened, so there is nothing to close.
		if (db == null) return number;
		
		Cursor c = null;
		try {
			c = db.rawQuery (sql, selectionArgs);
			if (c.moveToFirst()) {
				number = c.getInt (0);
			}
		} catch (Exception e) {
			new CrashReporter().reportException (e);
		} finally {
			try {
				if (c != null) c.close();
				db.close();
			} catch (Exception ex) {
				new CrashReporter().reportException (ex);
			}
		}
		
		return number;
	}
	

	/**
	 * Maps each result row to a BookInfo2 by column name. Returns null when the database cannot be
	 * opened or the query fails; an empty result still yields an entry.
	 */
	public ChapterEntry queryList (String sql, String[] selectionArgs, int chapterId, String... names) {
		ChapterEntry result = new ChapterEntry ();
		SQLiteDatabase db = openReadable();
		
		if (db == null) {
			return null;
		}
		
		Cursor c = null;
		try {
			c = db.rawQuery (sql, selectionArgs);
			if (c.moveToFirst()) {
				String category0 = null;
				String category1 = null;
				// names holds the category labels for text1 and text2. Missing labels stay null,
				// and any names after the second are ignored.
				if (names.length >= 2) {
					category0 = names[0];
					category1 = names[1];
				} else if (names.length == 1){
					category0 = names [0];
				}
				
                int idColumn = c.getColumnIndex ("id");
                int nameColumn = c.getColumnIndex ("name");
                int titleColumn = c.getColumnIndex ("title");
                int coverColumn = c.getColumnIndex ("image");
                int text1 = c.getColumnIndex ("text1");
                int text2 = c.getColumnIndex ("text2");
                int number = c.getColumnIndex ("ratio");
                int sourceIndex = c.getColumnIndex ("extra");
                
                do {
                	BookInfo2 book = new BookInfo2 ();

                	book.setName (c.getString (idColumn));
                	book.setSortName (c.getString (nameColumn));
                	book.setDescription (c.getString (titleColumn));
					
					book.addItem(new TextItem (c.getString (coverColumn), null));
					book.addItem(new ReferenceItem (category0, c.getString (text1), null));
					book.addItem(new ReferenceItem (category1, c.getString (text2), null));
					book.addItem(new NumberItem (c.getString (number)));
                	
                	// The extra column is optional; without it the book's source is left unset.
                	if (sourceIndex != -1) {
                		String source = c.getString (sourceIndex);
                		book.setSource(source);
                	}
                	
					result.addEntry(book);
					
				} while (c.moveToNext());
			}
			
			result.setLevel (chapterId);
			result.setStartPosition (c.getCount ());
			result.setEndPosition (c.getCount ());
		} catch (Exception e) {
			new CrashReporter().reportException (e);
			result = null;
		} finally {
			try {
				if (c != null) c.close();
				db.close();
			} catch (Exception e) {
				new CrashReporter().reportException (e);
			}
		}
		
		return result;
	}
	

	/**
	 * Wraps the entry from queryList as the only chapter of a BookContent, and passes a null entry
	 * on as null.
	 */
	public BookContent queryResult (String sql, String[] selectionArgs, int chapterId, String... names) {
		ChapterEntry entry = queryList(sql, selectionArgs, chapterId, names);
		if (entry == null) {
			return null;
		}
		
		BookContent result = new BookContent ();
		result.addChapter (entry);
		
		return result;
	}
	

	/**
	 * Returns null instead of throwing when there is no helper or the database cannot be opened,
	 * so callers must check for null.
	 */
	protected SQLiteDatabase openReadable() {
		SQLiteDatabase db = null;
		if (helper != null) {
			try {
				db = helper.getReadableDatabase();
			} catch (Exception e) {
				new CrashReporter().reportException (e);
			}
		}
		return db;
	}
	

	protected SQLiteDatabase openWritable() {
		SQLiteDatabase db = null;
		if (helper != null) {
			try {
				db = helper.getWritableDatabase ();
			} catch (Exception e) {
				new CrashReporter().reportException (e);
			}
		}
		return db;
	}
	
	public boolean canOpen() {
		SQLiteDatabase db = openReadable();
		if (db == null) {
			return false;
		}
		db.close ();
		return true;
	}
}
