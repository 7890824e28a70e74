/*
 * Runs raw SQL against the database that DatabaseHelper opens and turns the result into either a
 * single int or a ChapterEntry of BookInfo2 rows, which queryResult wraps in a BookContent. Each
 * query opens its own readable database through openReadable and closes the cursor and the
 * database in a finally block, so nothing stays open between calls. Exceptions go to CrashReporter
 * and become a default result: 0 for queryInt, null for the list queries.
 */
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

public class DbQuery {

	DatabaseHelper helper = null;

	public DbQuery (Context context) {
		helper = new DatabaseHelper (context);
	}
	

	/**
	 * Returns the first column of the first row as an int. It returns 0 when the database can't be
	 * opened, when the query has no rows or when it throws, so a 0 result can't be told apart from
	 * a failure.
	 */
	public int queryInt (String sql, String[] selectionArgs) {
		int number = 0;
		SQLiteDatabase db = openReadable();
		
		if (db == null) return number;
		
		Cursor cursor = null;
		try {
			cursor = db.rawQuery (sql, selectionArgs);
			if (cursor.moveToFirst()) {
				number = cursor.getInt (0);
			}
		} catch (Exception e) {
			new CrashReporter().reportException (e);
		} finally {
			try {
				if (cursor != null) cursor.close();
				db.close();
			} catch (Exception ex) {
				new CrashReporter().reportException (ex);
			}
		}
		
		return number;
	}
	

	/**
	 * Maps each row to a BookInfo2 by column name. Returns null if the database can't be opened or
	 * anything throws, and returns an entry with no books when the query has no rows.
	 */
	public ChapterEntry queryList (String sql, String[] selectionArgs, int chapterId, String... names) {
		ChapterEntry result = new ChapterEntry ();
		SQLiteDatabase db = openReadable();
		
		if (db == null) {
			return null;
		}
		
		Cursor cursor = null;
		try {
			cursor = db.rawQuery (sql, selectionArgs);
			if (cursor.moveToFirst()) {
				String category0 = null;
				String category1 = null;
				// names gives the labels for the two ReferenceItems: with one name the second
				// label is null, and with none both are null.
				if (names.length >= 2) {
					category0 = names[0];
					category1 = names[1];
				} else if (names.length == 1){
					category0 = names [0];
				}
				
                // getColumnIndex gives -1 for a missing column, and only extra is checked below;
                // for any other missing column, getString fails and the whole call returns null.
                int idColumn = cursor.getColumnIndex ("id");
                int nameColumn = cursor.getColumnIndex ("name");
                int titleColumn = cursor.getColumnIndex ("title");
                int coverColumn = cursor.getColumnIndex ("image");
                int text1Column = cursor.getColumnIndex ("text1");
                int text2Column = cursor.getColumnIndex ("text2");
                int ratioColumn = cursor.getColumnIndex ("ratio");
                int extraColumn = cursor.getColumnIndex ("extra");
                
                do {
                	BookInfo2 book = new BookInfo2 ();

                	book.setName (cursor.getString (idColumn));
                	book.setSortName (cursor.getString (nameColumn));
                	book.setDescription (cursor.getString (titleColumn));
					
					book.addItem(new TextItem (cursor.getString (coverColumn), null));
					book.addItem(new ReferenceItem (category0, cursor.getString (text1Column), null));
					book.addItem(new ReferenceItem (category1, cursor.getString (text2Column), null));
					book.addItem(new NumberItem (cursor.getString (ratioColumn)));
                	
                	if (extraColumn != -1) {
                		String source = cursor.getString (extraColumn);
                		book.setSource(source);
                	}
                	
					result.addEntry(book);
					
				} while (cursor.moveToNext());
			}
			
			result.setLevel (chapterId);
			// Both positions get the row count, so 12 rows set a start of 12 and an end of 12, and
			// no rows set both to 0.
			result.setStartPosition (cursor.getCount ());
			result.setEndPosition (cursor.getCount ());
		} catch (Exception e) {
			new CrashReporter().reportException (e);
			result = null;
		} finally {
			try {
				if (cursor != null) cursor.close();
				db.close();
			} catch (Exception e) {
				new CrashReporter().reportException (e);
			}
		}
		
		return result;
	}
	

	/**
	 * Wraps the queryList result as the only chapter of a new BookContent. A null from queryList
	 * is returned as null.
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
	 * Returns null instead of throwing when there is no helper or opening fails, so callers must
	 * null-check, as queryInt, queryList and canOpen do.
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
	

	/**
	 * Follows the same null-on-failure rule as openReadable, but for a writable database.
	 */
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
	
	/**
	 * Opens a readable database and closes it again at once; the result is true only if that open
	 * succeeded.
	 */
	public boolean canOpen() {
		SQLiteDatabase db = openReadable();
		if (db == null) {
			return false;
		}
		db.close ();
		return true;
	}
}
