/*
 * Serves reading data to other components: a list of recently read books from the local database,
 * and whole files returned as a single-blob cursor. The readable database is opened on the first
 * recent-books query and then cached. A delete on the "db" URI closes it, so the next query
 * reopens it. Inserts and updates do nothing.
 */
package com.lorraro.wefound.ebook.dal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lorraro.wefound.db.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BookProvider extends ContentProvider {
	private static final UriMatcher URI_MATCHER;
	private DatabaseHelper databaseHelper = null;
	private SQLiteDatabase database = null;
	static {
		// Match codes: 1 is the recent-books list, 2 is a numbered file path and 3 is the database
		// handle. Code 2 has no case of its own in query and is handled by the default branch.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.lorraro.wefound.BookProvider", "recentbooks",
				1);
		URI_MATCHER.addURI("com.lorraro.wefound.BookProvider", "file/#",
				2);
		URI_MATCHER.addURI("com.lorraro.wefound.BookProvider", "db",
				3);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = URI_MATCHER.match(uri);
		if (3 == match) {
			if (database != null) {
				database.close();
				database = null;
			}
		}
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		databaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		switch (URI_MATCHER.match(uri)) {
		// Returns at most 20 books with location 0 that have a thumbnail row, most recently read
		// first, each with its small cover.
		case 1:
			StringBuilder builder = new StringBuilder();
			builder.append("SELECT b.id, b.title, b.creator, ");
			builder.append("t.small cover ");
			builder.append("FROM booklib b LEFT JOIN thumb t ON b.id=t.id ");
			builder.append("WHERE b.location = 0 AND t.id is NOT NULL ");
			builder.append("ORDER BY b.lastread DESC LIMIT 0,20 ");
			if (database == null) {
				database = databaseHelper.getReadableDatabase();
			}
			cursor = database.rawQuery(builder.toString(), null);
			break;
		default:
			// Any URI other than recentbooks is accepted here when the first projection column is
			// "_file". The file path comes from the URI fragment. Any other request is rejected
			// with IllegalArgumentException.
			if (projection != null && projection.length > 0
					&& projection[0] != null
					&& projection[0].equalsIgnoreCase("_file")) {
				String path = uri.getFragment();
				if (path != null && path.length() > 0) {
					File file = new File(path);
					FileInputStream in = null;
					try {
						in = new FileInputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					if (in != null) {
						// The buffer is sized to the whole file, so the file length must fit in an
						// int-sized array.
						byte[] buf = new byte[(int) file.length()];
						try {
							in.read(buf);
						} catch (IOException e1) {
							buf = null;
							e1.printStackTrace();
						}
						if (buf != null) {
							BlobCursor c = new BlobCursor();
							c.fillBlob(buf);
							cursor = c;
						}
						try {
							in.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				}
			} else {
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			break;
		}
		// A missing or unreadable file leaves cursor null, and null is returned.
		if (cursor != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
