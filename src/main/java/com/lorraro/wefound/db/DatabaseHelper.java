package com.lorraro.wefound.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorraro.util.FileCopier;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.log.AppLog;

public class DatabaseHelper extends SQLiteOpenHelper {
	private Context context;

	public DatabaseHelper(Context context) {
		// Version 1; onUpgrade runs only when this number is raised.
		super(context, "wefound.db", null, 1);
		this.context = context;
	}
	
	// At least 1 MB must be free
	private boolean hasEnoughSpace() {
		// 1048576 bytes = 1024 * 1024.
		return new FileCopier(context).getAvailableSpace() >= 1048576L;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		//Check free memory on device
		if(!hasEnoughSpace()) {
			// Low space also clears isDatabaseReady, and callers get null instead of a database, so
			// they must check.
			WeFoundEnvironment.isDatabaseReady = false;
			return null;
		}
		return super.getReadableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		//Check free memory on device
		if(!hasEnoughSpace()) {
			WeFoundEnvironment.isDatabaseReady = false;
			return null;
		}
		return super.getWritableDatabase();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		AppLog.info("---- DB Create ----");
		// One builder for all tables; setLength(0) clears it before each statement. IF NOT EXISTS
		// lets onUpgrade run this on a database that has the tables.
		StringBuilder builder = new StringBuilder();
		//Book Library Table
		builder.append("CREATE TABLE IF NOT EXISTS 'booklib' (id text NOT NULL ON CONFLICT FAIL PRIMARY KEY ON CONFLICT FAIL,");
		// time is bracket-quoted as a column name.
		builder.append("name text,title text NOT NULL ON CONFLICT FAIL,path text,[time] integer,creator text,description text,");
		builder.append("image text DEFAULT 0, ratio integer DEFAULT 0, type integer NOT NULL DEFAULT 0, location integer NOT NULL ON CONFLICT FAIL DEFAULT 0,");
		builder.append("lastread integer,lastmodified integer, lastfirstposition integer DEFAULT 0, lastsecondposition integer DEFAULT 0, lastrate float,");
		builder.append("loadtime integer,");
		builder.append("name_order text,title_order text,creator_order text) ");
		db.execSQL(builder.toString());
		
		//Thumbnails Table
		builder.setLength(0);
		builder.append("CREATE TABLE IF NOT EXISTS thumb (id text NOT NULL ON CONFLICT FAIL PRIMARY KEY ON CONFLICT FAIL,");
		builder.append("large text,small text) ");
		db.execSQL(builder.toString());
		
		//Download Management Table
		builder.setLength(0);
		builder.append("CREATE TABLE IF NOT EXISTS 'download' (id text NOT NULL ON CONFLICT FAIL PRIMARY KEY ON CONFLICT FAIL UNIQUE ON CONFLICT FAIL,");
		builder.append("wholesize integer DEFAULT 0,downloadsize integer DEFAULT 0,source text,dest text,starttime integer, endtime integer,");
		builder.append("downloadtype integer, state integer) ");
		db.execSQL(builder.toString());
		
		//Read Mark Table
		builder.setLength(0);
		// uid autoincrements; a conflict on it rolls back the whole transaction instead of failing
		// one statement.
		builder.append("CREATE TABLE IF NOT EXISTS 'readmark' (uid integer PRIMARY KEY ON CONFLICT ROLLBACK AUTOINCREMENT UNIQUE ON CONFLICT ROLLBACK,");
		builder.append("type integer,id text NOT NULL,markid text NOT NULL,startfirstposition integer,startsecondposition integer,");
		builder.append("endfirstposition integer,endsecondposition integer,rateposition float,");
		builder.append("description text,comment text,drawtype integer, createtime integer)\t");
		db.execSQL(builder.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppLog.warn("Upgrading from version " + oldVersion + " to " + newVersion);
		// Nothing is dropped or migrated; onCreate runs again on the existing database and creates
		// only the tables it lacks.
		onCreate(db);
	}

}
