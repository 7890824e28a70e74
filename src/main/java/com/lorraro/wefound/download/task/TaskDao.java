/*
 * Reads and writes download tasks in the download table of a SQLite database. Each method opens
 * its own database through DatabaseHelper, runs one parameterized statement and closes it in
 * finally, so no connection stays open between calls. Failures are reported to CrashReporter
 * instead of being thrown: writes then do nothing, findTaskById returns null, and getAllTasks
 * returns null or only the rows read so far. Only nine columns are stored, so priority,
 * lastModified and errorCode do not survive a round trip.
 */
package com.lorraro.wefound.download.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorraro.wefound.CrashReporter;
import com.lorraro.wefound.db.DatabaseHelper;

import java.util.LinkedList;

public class TaskDao {

	/**
	 * This field is set in the constructor; the null checks in the open methods matter only if it
	 * is later cleared.
	 */
	DatabaseHelper dbHelper = null;

	public TaskDao(Context context) {
		super();
		dbHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Columns are mapped by position 0 to 8: id, wholesize, downloadsize, source, dest, starttime,
	 * endtime, downloadtype, state. The query must return them in that order.
	 */
	private DownloadTask cursorToTask(Cursor cursor) {
		DownloadTask task = new DownloadTask();
		task.setTaskId(cursor.getString(0));
		task.setWholeSize(cursor.getInt(1));
		task.setDownloadSize(cursor.getInt(2));
		task.setSource(cursor.getString(3));
		task.setDest(cursor.getString(4));
		task.setStartTime(cursor.getInt(5));
		task.setEndTime(cursor.getInt(6));
		task.setDownloadType(cursor.getInt(7));
		task.setState(cursor.getInt(8));
		return task;
	}
	
	/**
	 * Returns null instead of throwing when the helper is missing or opening fails, and every
	 * caller in this class checks for null.
	 */
	protected SQLiteDatabase openReadableDatabase() {
		SQLiteDatabase db = null;
		if (dbHelper != null) {
			try {
				db = dbHelper.getReadableDatabase();
			} catch (Exception e) {
				new CrashReporter().reportException(e);
			}
		}

		return db;
	}

	protected SQLiteDatabase openWritableDatabase() {
		SQLiteDatabase db = null;
		if (dbHelper != null) {
			try {
				db = dbHelper.getWritableDatabase();
			} catch (Exception e) {
				new CrashReporter().reportException(e);
			}
		}

		return db;
	}

	/**
	 * 查询对应任务内容
	 * 
	 * @param taskId
	 * @return
	 */
	public DownloadTask findTaskById(String taskId){
		DownloadTask task = null;
		SQLiteDatabase db = null;
		String sql = null;
		Cursor cursor = null;
		
		db = openReadableDatabase();
		if (null == db) {
			return task;
		}
		
		try {
			// SELECT * depends on the table's own column order matching cursorToTask's positions,
			// whereas getAllTasks names its columns explicitly.
			sql = "SELECT * FROM download WHERE id = ?";
			cursor = db.rawQuery(sql, new String[]{taskId});
			// Only the first matching row is used; with no match, task stays null.
			if (cursor.moveToFirst()) {
				task = cursorToTask(cursor);
			}
			cursor.close();
		} catch (Exception e) {
			new CrashReporter().reportException(e);
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				new CrashReporter().reportException(e);
			}
		}
		
		return task;
	}

	public void insertTask(final DownloadTask task) {
		final StringBuilder sql = new StringBuilder();
		// Bind values line up one-to-one with the column list built below, so adding a column
		// means changing both.
		Object[] bindArgs = new Object[] { 
				task.getTaskId(), 
				task.getWholeSize(), 
				task.getDownloadSize(),
				task.getSource(),
				task.getDest(),
				task.getStartTime(),
				task.getEndTime(),
				task.getDownloadType(),
				task.getState() };

		sql.append("INSERT INTO download (id, wholesize, downloadsize,").append(" source, dest, starttime, endtime, downloadtype, state)")
		   .append(" values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
		SQLiteDatabase db = openWritableDatabase();
		if (null == db) {
			return;
		}

		try {
			db.execSQL(sql.toString(), bindArgs);
		} catch (Exception e) {
			new CrashReporter().reportException(e);
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				new CrashReporter().reportException(e);
			}
		}
	}
	
	/**
	 * An id with no row updates nothing, and the caller gets no signal of it.
	 */
	public void updateState(String taskId, int state){
		SQLiteDatabase db = openWritableDatabase();
		if (db == null) {
			return;
		}

		try {
			db.execSQL("UPDATE download SET state = ? WHERE id = ? ", new Object[] { state, taskId });
		} catch (Exception e) {
			new CrashReporter().reportException(e);
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				new CrashReporter().reportException(e);
			}
		}
	}
	
	public void updateSize(String taskId, int wholeSize, int downloadedSize){
		// The write is skipped when either size is zero or negative. For example, wholeSize 1000
		// with downloadedSize 0 leaves both stored sizes unchanged.
		if (0 >= wholeSize || 0 >= downloadedSize) {
			return;
		}

		SQLiteDatabase db = openWritableDatabase();
		if (db == null) {
			return;
		}

		try {
			db.execSQL("UPDATE download SET wholesize= ?, downloadsize = ? WHERE id = ? ", new Object[] { wholeSize, downloadedSize, taskId });
		} catch (Exception e) {
			new CrashReporter().reportException(e);
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				new CrashReporter().reportException(e);
			}
		}
	}
	
	public void deleteTask(String taskId){
		SQLiteDatabase db = openWritableDatabase();
		if (db == null) {
			return;
		}

		try {
			db.execSQL("DELETE FROM download WHERE id = ?", new Object[] {taskId});
		} catch (Exception e) {
			new CrashReporter().reportException(e);
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				new CrashReporter().reportException(e);
			}
		}
	}
	
	/**
	 * Returns a raw LinkedList of DownloadTask. The result is null when the database cannot be
	 * opened and empty when the table has no rows.
	 */
	public LinkedList getAllTasks(){
		SQLiteDatabase db = null;
		LinkedList tasks = new LinkedList();
		String sql = new StringBuilder()
				.append("SELECT id, wholesize, downloadsize, source, dest, ")
				.append("starttime, endtime, downloadtype, state ")
				.append("FROM download")
				.toString();  
		Cursor cursor = null;

		db = openReadableDatabase();

		if (null == db) {
			return null;
		}

		try {
			cursor = db.rawQuery(sql, null );
			if (cursor.moveToFirst()) {
				// do-while is correct here because moveToFirst has already confirmed a row. The
				// body repeats cursorToTask's column mapping, so the two must change together.
				do {
					DownloadTask task = new DownloadTask();
					task.setTaskId(cursor.getString(0));
					task.setWholeSize(cursor.getInt(1));
					task.setDownloadSize(cursor.getInt(2));
					task.setSource(cursor.getString(3));
					task.setDest(cursor.getString(4));
					task.setStartTime(cursor.getInt(5));
					task.setEndTime(cursor.getInt(6));
					task.setDownloadType(cursor.getInt(7));
					task.setState(cursor.getInt(8));
					tasks.add(task);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			new CrashReporter().reportException(e);
		} finally {
			try {
				db.close();
			} catch (Exception e) {
				new CrashReporter().reportException(e);
			}
		}
		
		return tasks;
	}
}
