/*
 * Reads and writes an SQLite book library: the booklib table of books plus the thumb, download and
 * readmark tables keyed by the same book id. Library listings keep to booklib rows with location
 * 0, while the download queries join rows with location 1 against the download table, and
 * appendSortOrder turns a sort key string into the ORDER BY clause for the listing queries. Each
 * method that opens the database does so for that one call, closes it in a finally block and
 * reports exceptions through CrashReporter instead of throwing them, so a failure shows up as
 * null, false, -1 or a write that silently did nothing. The static sort key transformer and the
 * two info strings set by the constructor are shared by every instance.
 */
package com.lorraro.wefound.ebook.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.CrashReporter;
import com.lorraro.wefound.model.BookContent;
import com.lorraro.wefound.model.BookFileItem;
import com.lorraro.wefound.model.ChapterEntry;
import com.lorraro.wefound.database.DbQuery;
import com.lorraro.wefound.ebook.entity.BookEntry;
import com.lorraro.wefound.ebook.entity.BookInfo2;
import com.lorraro.wefound.reading.ReadMark;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookDao extends DbQuery {

	/**
	 * Shared by all instances; when it is null, insertBook stores empty strings in name_order,
	 * title_order and creator_order, so the author and title sorts then have nothing to order by.
	 */
	public static UrlTransformer sortKeyProvider;
	/**
	 * Static, so each new BookDao overwrites both values for every instance; they stay null until
	 * the first BookDao is built, and queryBookPage, searchBooks, getDownloadingBooks and
	 * getBookSummary pass them on.
	 */
	public static String infoCreator = null;
	public static String infoDescription = null;

	public BookDao(Context context) {
		super(context);
		infoCreator = context.getString(R.string.info_creator);
		infoDescription = context.getString(R.string.info_description);
	}

	/**
	 * Only rows inserted after this call get keys from the new transformer; rows already stored
	 * keep the keys they were written with.
	 */
	public static void setUrlTransformer(UrlTransformer provider) {
		sortKeyProvider = provider;
	}

	/**
	 * sortOrder is a sort key for appendSortOrder and must not be null. offset is the row
	 * offset and pageSize the page size; a page size of 0 or less drops the LIMIT and returns
	 * every location 0 row. When bookId names a stored book, the page is stretched so that
	 * it includes that book. The single chapter entry carries the total location 0 count as its
	 * end position. Returns null when queryList yields nothing.
	 */
	public BookContent queryBookPage(String sortOrder, int offset, int pageSize, String bookId) {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT count(*) FROM booklib WHERE location = 0 ");
		appendSortOrder(sqlBuilder, sortOrder);
		// The count has the ORDER BY appended as well; ordering does not change a count, so this
		// is the total number of location 0 rows.
		int total = queryInt(sqlBuilder.toString(), null);
		// The pageSize > 0 test also keeps the loop below from stalling, because start only moves
		// forward by pageSize.
		if ((pageSize > 0) && (bookId != null) && (bookId.length() > 0)) {
			String[] idArgs = { bookId };
			sqlBuilder.setLength(0);
			sqlBuilder.append("SELECT count(*) FROM booklib WHERE location = 0 AND id=? ");
			appendSortOrder(sqlBuilder, sortOrder);
			// The book must be a location 0 row, or the stretching is skipped and the page stays
			// as asked.
			if (queryInt(sqlBuilder.toString(), idArgs) > 0) {
				// Grow the page size page by page until it reaches the page holding the given book
				int start = offset;
				do {
					sqlBuilder.setLength(0);
					sqlBuilder.append("SELECT CASE WHEN 1 IN ");
					sqlBuilder.append("(SELECT CASE WHEN id=? THEN 1 ELSE 0 END ");
					sqlBuilder.append("FROM booklib WHERE location = 0 ");
					appendSortOrder(sqlBuilder, sortOrder);
					// Each pass tests one window of pageSize rows in the same order the final
					// query will use, so the window found matches the rows returned later.
					sqlBuilder.append(String.format("LIMIT %d,%d ", new Object[] { Integer.valueOf(start),
							Integer.valueOf(pageSize) }));
					sqlBuilder.append(") THEN 1 ELSE 0 END result ");
					// The inner SELECT yields 1 for the row whose id matches, so the outer CASE is
					// 1 only when the book lies in rows start to start+pageSize-1.
					if (queryInt(sqlBuilder.toString(), idArgs) > 0) {
						// The page is widened to end at the window that holds the book. For
						// example, with offset 0, pageSize 20 and the book in row 45, the windows
						// starting at 0 and 20 miss and the one at 40 hits, so pageSize becomes 40
						// + 20 - 0 = 60 and rows 0 to 59 are returned.
						pageSize = start + pageSize - offset;
						break;
					}
					start += pageSize;
				} while (start < total);
			}
		}
		sqlBuilder.setLength(0);
		sqlBuilder
				.append("SELECT id, name, title, image, creator text1, description text2, ratio, lastread extra ");
		sqlBuilder.append("FROM booklib WHERE location = 0 ");
		appendSortOrder(sqlBuilder, sortOrder);
		// LIMIT takes offset first and then count, so the stretched pageSize counts rows from the
		// original offset and not from the window where the book was found.
		if (pageSize > 0)
			sqlBuilder.append(String.format("LIMIT %d,%d ",
					new Object[] { Integer.valueOf(offset), Integer.valueOf(pageSize) }));
		String sql = sqlBuilder.toString();
		// The aliases text1, text2 and extra rename creator, description and lastread so that
		// queryList gets these columns under those names, together with the two shared info
		// strings.
		ChapterEntry entry = queryList(sql, null, 100, new String[] { infoCreator,
				infoDescription });
		BookContent content = null;
		if (entry != null) {
			// The end position carries the total row count, not the number of rows in this page.
			entry.setEndPosition(total);
			content = new BookContent();
			content.addChapter(entry);
		}
		return content;
	}

	/**
	 * An empty or null search text returns an empty result holding one chapter entry at position 0
	 * instead of querying. column is formatted into the SQL text inside brackets, so it must
	 * be an existing booklib column name; only the search text is bound.
	 */
	public BookContent searchBooks(String text, String column) {
		BookContent content;
		// No query is run here, so nothing is returned from the database for a blank search.
		if ((text == null) || (text.length() == 0)) {
			content = new BookContent();
			ChapterEntry entry = new ChapterEntry();
			entry.setStartPosition(0);
			entry.setLevel(100);
			content.addChapter(entry);
		} else {
			// The column name goes into the SQL text itself, while the search text further on is
			// passed as a bound argument.
			String condition = String.format("AND [%s] LIKE ? ", new Object[] { column });
			String[] args = new String[1];
			// The doubled percent signs turn into single literal ones when formatted, so a search
			// for "sea" becomes the LIKE pattern "%sea%" and matches the text anywhere in the
			// column.
			String pattern = "%%%s%%";
			Object[] formatArgs = new Object[1];
			formatArgs[0] = text;
			args[0] = String.format(pattern, formatArgs);
			String sql = "SELECT id, name, title, image, creator text1, description text2, ratio, lastread extra FROM booklib WHERE location = 0 "
					+ condition;
			// Only location 0 rows are searched, and unlike queryBookPage no ORDER BY or LIMIT is
			// added.
			content = queryResult(sql, args, 100, infoCreator, infoDescription);
		}
		return content;
	}

	public ReadMark getReadMark(int uid) {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder
				.append("SELECT uid,type,id,markid,startfirstposition,startsecondposition,endfirstposition,");
		sqlBuilder.append("endsecondposition,rateposition,description,comment,drawtype,createtime ");
		sqlBuilder.append("FROM readmark ");
		// uid is an int, so it can be formatted straight into the WHERE clause.
		sqlBuilder.append(String.format("WHERE uid=%d ", new Object[] { Integer.valueOf(uid) }));
		String sql = sqlBuilder.toString();
		SQLiteDatabase db = openReadable();
		ReadMark mark = null;
		// A database that cannot be opened gives null, which is the same result as a uid with no
		// row.
		if (db == null)
			return mark;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			// Only the first row is read; uid is matched exactly.
			if (cursor.moveToFirst()) {
				mark = new ReadMark();
				// Columns are taken by position. This mapping must stay in step with insertReadMark,
				// updateReadMark and replaceReadMarks.
				mark.setUid(cursor.getInt(0));
				mark.setType(cursor.getInt(1));
				mark.setBookId(cursor.getString(2));
				mark.setMarkId(cursor.getString(3));
				mark.setStartOffset(cursor.getInt(4));
				mark.setEndOffset(cursor.getInt(5));
				mark.setStyle(cursor.getInt(6));
				mark.setWordCount(cursor.getInt(7));
				mark.setProgress(cursor.getFloat(8));
				mark.setExcerpt(cursor.getString(9));
				mark.setRemark(cursor.getString(10));
				mark.setPageIndex(cursor.getInt(11));
				mark.setTimestamp(cursor.getLong(12));
			}
			cursor.close();
		} catch (Exception e) {
			new CrashReporter().reportException(e);
		} finally {
			try {
				// Closed in its own try so that a failing close is reported as well and does not
				// hide the returned mark.
				db.close();
			} catch (Exception e) {
				new CrashReporter().reportException(e);
			}
		}
		return mark;
	}

	/**
	 * Lists location 0 books that have no thumb row yet as BookFileItem id and path pairs, or
	 * returns null when there are none; once saveThumb has stored a row for a book, that book
	 * drops out of this list.
	 */
	public List getUnthumbedBooks() {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT b.id, b.path ");
		sqlBuilder.append("FROM booklib b LEFT JOIN thumb t ON b.id=t.id ");
		// With a LEFT JOIN, t.id is null only for booklib rows that have no matching thumb row.
		sqlBuilder.append("WHERE b.location = 0 and t.id is null ");
		String sql = sqlBuilder.toString();
		SQLiteDatabase db = openReadable();
		ArrayList items = null;
		if (db == null)
			return items;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				items = new ArrayList();
				do {
					BookFileItem item = new BookFileItem();
					item.setId(cursor.getString(0));
					item.setPath(cursor.getString(1));
					items.add(item);
				} while (cursor.moveToNext());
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
		return items;
	}

	/**
	 * Returns location 0 books as BookInfo2 objects with only four fields set, in the given sort
	 * order, or null when there are none. The name column goes to title and the title column goes
	 * to sortTitle, the same pairing insertBook uses when writing.
	 */
	public List listBooksByLocation(String sortOrder) {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT id, name, title, path ");
		sqlBuilder.append("FROM booklib WHERE location = 0 ");
		appendSortOrder(sqlBuilder, sortOrder);
		String sql = sqlBuilder.toString();
		SQLiteDatabase db = openReadable();
		ArrayList books = null;
		if (db == null)
			return books;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				books = new ArrayList();
				do {
					BookInfo2 book = new BookInfo2();
					book.bookId = cursor.getString(0);
					book.title = cursor.getString(1);
					book.sortTitle = cursor.getString(2);
					book.filePath = cursor.getString(3);
					books.add(book);
				} while (cursor.moveToNext());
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
		return books;
	}

	/**
	 * Returns the marks of book bookId with this type, or null when there are
	 * none.
	 */
	public List getReadMarks(String bookId, int type, String sortOrder) {
		StringBuilder sqlBuilder = new StringBuilder();
		String[] args = new String[1];
		args[0] = bookId;
		sqlBuilder
				.append("SELECT uid,type,id,markid,startfirstposition,startsecondposition,endfirstposition,");
		sqlBuilder.append("endsecondposition,rateposition,description,comment,drawtype,createtime ");
		sqlBuilder.append("FROM readmark ");
		sqlBuilder.append(String.format("WHERE id = ? AND type = %d ", new Object[] { Integer
				.valueOf(type) }));
		// A null or empty sort key is replaced by a default value; since that value is not the
		// reverse key, it gives ascending order.
		if ((sortOrder == null) || (sortOrder.length() == 0))
			sortOrder = "sort_default";
		// Only this key gives descending order; every other value, including the appendSortOrder
		// keys, orders marks by start position ascending.
		if (sortOrder.equalsIgnoreCase("sort_by_position_reverse"))
			sqlBuilder.append("ORDER BY startfirstposition DESC, startsecondposition DESC");
		else
			sqlBuilder.append("ORDER BY startfirstposition ASC,startsecondposition ASC ");
		String sql = sqlBuilder.toString();
		SQLiteDatabase db = openReadable();
		ArrayList marks = null;
		if (db == null)
			return marks;
		try {
			// Only the book id is bound; type is already formatted into the SQL as an integer.
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				marks = new ArrayList();
				do {
					ReadMark mark = new ReadMark();
					mark.setUid(cursor.getInt(0));
					mark.setType(cursor.getInt(1));
					mark.setBookId(cursor.getString(2));
					mark.setMarkId(cursor.getString(3));
					mark.setStartOffset(cursor.getInt(4));
					mark.setEndOffset(cursor.getInt(5));
					mark.setStyle(cursor.getInt(6));
					mark.setWordCount(cursor.getInt(7));
					mark.setProgress(cursor.getFloat(8));
					mark.setExcerpt(cursor.getString(9));
					mark.setRemark(cursor.getString(10));
					mark.setPageIndex(cursor.getInt(11));
					mark.setTimestamp(cursor.getLong(12));
					marks.add(mark);
				} while (cursor.moveToNext());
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
		return marks;
	}

	/**
	 * Inner join, so only books that already have a thumb row are returned. large chooses
	 * the large or the small thumb as the image column. A limit of 0 or less means no limit.
	 */
	public List getThumbBooks(String sortOrder, boolean large, int limit) {
		StringBuilder sqlBuilder = new StringBuilder();
		// The image alias lets both branches feed column 6 to fillBook, which stores it in cover.
		if (large)
			sqlBuilder
					.append("SELECT b.id, b.name, b.title, b.creator, b.description, b.path, t.large image ");
		else
			sqlBuilder
					.append("SELECT b.id, b.name, b.title, b.creator, b.description, b.path, t.small image ");
		sqlBuilder.append("FROM booklib b, thumb t ");
		// This is an inner join written in the WHERE clause, so books without a thumb row are left
		// out.
		sqlBuilder.append("WHERE b.location = 0 AND b.id = t.id ");
		appendSortOrder(sqlBuilder, sortOrder);
		// Always starts at row 0; there is no offset here, unlike queryBookPage.
		if (limit > 0)
			sqlBuilder.append(String.format("LIMIT 0,%d ", new Object[] { Integer.valueOf(limit) }));
		String sql = sqlBuilder.toString();
		SQLiteDatabase db = openReadable();
		ArrayList books = null;
		if (db == null)
			return books;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				books = new ArrayList();
				do {
					BookInfo2 book = new BookInfo2();
					// fillBook reads columns by position, so the SELECT above must keep the order
					// id, name, title, creator, description, path, image.
					fillBook(book, cursor);
					books.add(book);
				} while (cursor.moveToNext());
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
		return books;
	}

	/**
	 * Overwrites every stored field of the mark with this uid.
	 */
	public void updateReadMark(int uid, ReadMark mark) {
		StringBuilder sqlBuilder = new StringBuilder();
		Object[] args = new Object[13];
		// The binding order repeats the read-side mapping: getType to type, getBookId to
		// id, getMarkId to markId, getStartOffset to startfirstposition, and so on down to
		// getTimestamp to createtime.
		args[0] = mark.getType();
		args[1] = mark.getBookId();
		args[2] = mark.getMarkId();
		args[3] = mark.getExcerpt();
		args[4] = mark.getRemark();
		args[5] = mark.getStartOffset();
		args[6] = mark.getEndOffset();
		args[7] = mark.getStyle();
		args[8] = mark.getWordCount();
		args[9] = mark.getProgress();
		args[10] = mark.getPageIndex();
		args[11] = mark.getTimestamp();
		args[12] = Integer.valueOf(uid);
		sqlBuilder.append("UPDATE readmark SET type=?, id=?, markId=?, description=?, comment=?, ");
		sqlBuilder
				.append("startfirstposition=?, startsecondposition=?, endfirstposition=?, endsecondposition=?, ");
		sqlBuilder.append("rateposition=?, drawtype=?, createtime=? ");
		sqlBuilder.append("WHERE uid=? ");
		String sql = sqlBuilder.toString();
		SQLiteDatabase db = openWritable();
		if (db == null)
			return;
		try {
			db.execSQL(sql, args);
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
	 * Stores both thumbnails of a book and copies the small one into booklib.image, as one
	 * transaction.
	 */
	public void saveThumb(BookEntry entry) {
		SQLiteDatabase db = openWritable();
		if (db == null)
			return;
		try {
			// If either statement throws, setTransactionSuccessful is skipped and endTransaction
			// rolls back both, so thumb and booklib.image change together or not at all.
			db.beginTransaction();
			Object[] thumbArgs = new Object[3];
			thumbArgs[0] = entry.getId();
			thumbArgs[1] = entry.getLargeThumb();
			thumbArgs[2] = entry.getSmallThumb();
			db.execSQL("INSERT INTO thumb (id, large, small) VALUES (?, ?, ?)", thumbArgs);
			Object[] imageArgs = new Object[2];
			// booklib.image gets the small thumb, while getBookSummary prefers thumb.large when a
			// thumb row exists.
			imageArgs[0] = entry.getSmallThumb();
			imageArgs[1] = entry.getId();
			db.execSQL("UPDATE booklib SET image = ? WHERE id=? ", imageArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			new CrashReporter().reportException(e);
		} finally {
			try {
				// endTransaction runs even after an exception, because the transaction must end
				// before the database is closed.
				db.endTransaction();
			} catch (Exception e) {
				new CrashReporter().reportException(e);
			}
			try {
				db.close();
			} catch (Exception e) {
				new CrashReporter().reportException(e);
			}
		}
	}

	/**
	 * Inserts one booklib row built from the BookInfo2 fields, with sort keys taken from
	 * sortKeyProvider; the object's lastReadTime field is changed in place when it is not
	 * positive.
	 */
	public void insertBook(BookInfo2 book) {
		SQLiteDatabase db = openWritable();
		if (db == null)
			return;
		// The default lands in the loadtime column (see the mapping below), so a new book gets the
		// insert time as its loadtime.
		if (book.lastReadTime <= 0L)
			book.lastReadTime = System.currentTimeMillis();
		String titleOrder = "";
		String creatorOrder;
		String nameOrder;
		// name_order comes from book.title, which is written to the name column, and title_order
		// from book.sortTitle, which is written to the title column.
		if (sortKeyProvider != null) {
			nameOrder = sortKeyProvider.transform(book.title);
			titleOrder = sortKeyProvider.transform(book.sortTitle);
			creatorOrder = sortKeyProvider.transform(book.author);
		} else {
			nameOrder = "";
			creatorOrder = "";
		}
		// Arguments bind by position to the column list below: size goes to time, author to
		// creator, coAuthor to description, cover to image, pageCount to ratio, hasPrefix to type,
		// status to location, modifiedTime to lastread, addedTime to lastmodified, fileType to
		// lastfirstposition, readCount to lastsecondposition, progress to lastrate and
		// lastReadTime to loadtime; getBookById reads them back by the same positions.
		Object[] args = new Object[20];
		args[0] = book.bookId;
		args[1] = book.title;
		args[2] = book.sortTitle;
		args[3] = book.filePath;
		args[4] = book.size;
		args[5] = book.author;
		args[6] = book.coAuthor;
		args[7] = book.cover;
		args[8] = book.pageCount;
		args[9] = book.hasPrefix;
		// status becomes the location column, so a book inserted with status 0 shows up in the
		// location 0 listings.
		args[10] = book.status;
		args[11] = book.modifiedTime;
		args[12] = book.addedTime;
		args[13] = book.fileType;
		args[14] = book.readCount;
		args[15] = book.progress;
		args[16] = book.lastReadTime;
		args[17] = nameOrder;
		args[18] = titleOrder;
		args[19] = creatorOrder;
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("INSERT INTO booklib (id, name,title, path, time, creator, description,");
		sqlBuilder
				.append(" image, ratio, type, location, lastread, lastmodified, lastfirstposition,");
		sqlBuilder
				.append(" lastsecondposition, lastrate, loadtime, name_order, title_order, creator_order)");
		sqlBuilder.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		try {
			db.execSQL(sqlBuilder.toString(), args);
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
	 * Reads the first seven columns by position: id, name, title, creator, description, path and
	 * image go to bookId, title, sortTitle, author, coAuthor, filePath and cover. Any query passed
	 * here must select them in that order.
	 */
	protected void fillBook(BookInfo2 book, Cursor cursor) {
		book.bookId = cursor.getString(0);
		book.title = cursor.getString(1);
		book.sortTitle = cursor.getString(2);
		book.author = cursor.getString(3);
		book.coAuthor = cursor.getString(4);
		book.filePath = cursor.getString(5);
		book.cover = cursor.getString(6);
	}

	/**
	 * Moving a book to location 0 puts it in the library listings, while location 1 is what
	 * getDownloadingBooks, deleteOrphanBooks and removeLocalBook look for.
	 */
	public void updateLocation(String bookId, int location) {
		StringBuilder sqlBuilder = new StringBuilder();
		Object[] args = new Object[2];
		args[0] = Integer.valueOf(location);
		args[1] = bookId;
		sqlBuilder.append("UPDATE booklib SET location = ? WHERE id = ? ");
		String sql = sqlBuilder.toString();
		SQLiteDatabase db = openWritable();
		if (db == null)
			return;
		try {
			db.execSQL(sql, args);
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
	 * Deletes marks of book bookId and this type whose start (startfirstposition,
	 * startsecondposition) lies from (fromFirst, fromSecond) inclusive up to (toFirst, toSecond)
	 * exclusive, compared first position first. For range (2,10) to (4,5), (2,12), (3,0) and (4,3)
	 * are deleted, while (2,8) and (4,5) are kept.
	 */
	public void deleteReadMarks(String bookId, int type, int fromFirst, int fromSecond, int toFirst,
			int toSecond) {
		StringBuilder sqlBuilder = new StringBuilder();
		Object[] args = new Object[1];
		args[0] = bookId;
		sqlBuilder.append("DELETE FROM readmark ");
		// Only bookId is bound; type and all four positions are formatted into the SQL text as
		// integers.
		sqlBuilder.append(String.format("WHERE id=? AND type=%d ", new Object[] { Integer
				.valueOf(type) }));
		// This coarse filter keeps only first positions from fromFirst to toFirst, both ends
		// included; the CASE below then trims the two end lines.
		sqlBuilder.append(String.format(
				"AND startfirstposition>=%d AND startfirstposition<=%d ",
				new Object[] { Integer.valueOf(fromFirst), Integer.valueOf(toFirst) }));
		// When both ends share a first position, only the second position is tested. Otherwise a
		// mark on the end line must fall before toSecond, a mark on the start line must be at or
		// after fromSecond, and lines in between are deleted whole.
		sqlBuilder.append(String.format(
				"AND CASE WHEN %d==%d THEN startsecondposition>=%d AND startsecondposition<%d ",
				new Object[] { Integer.valueOf(fromFirst), Integer.valueOf(toFirst), Integer.valueOf(fromSecond),
						Integer.valueOf(toSecond) }));
		sqlBuilder.append(String.format("ELSE CASE WHEN startfirstposition==%d THEN startsecondposition<%d ",
				new Object[] { Integer.valueOf(toFirst), Integer.valueOf(toSecond) }));
		sqlBuilder.append(String.format(
				"ELSE CASE WHEN startfirstposition==%d THEN startsecondposition>=%d ELSE 1 END END END",
				new Object[] { Integer.valueOf(fromFirst), Integer.valueOf(fromSecond) }));
		String sql = sqlBuilder.toString();
		SQLiteDatabase db = openWritable();
		if (db == null)
			return;
		try {
			db.execSQL(sql, args);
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
	 * For each mark in the list whose getType equals type, writes getMarkId to markId and
	 * getStyle to endfirstposition. The matching row is found by book id, type and the start pair
	 * held in getStartOffset and getEndOffset. Other marks are skipped, and a null list does
	 * nothing.
	 */
	public void updateReadMarkEnds(String bookId, int type, List marks) {
		// Nothing is opened for a null list, and marks of another type are skipped in the loop.
		if (marks == null)
			return;
		SQLiteDatabase db = openWritable();
		if (db == null)
			return;
		try {
			StringBuilder sqlBuilder = new StringBuilder();
			// Each update runs as its own statement with no transaction, so an exception partway
			// through leaves earlier updates in place and skips the rest.
			Iterator iterator = marks.iterator();
			while (iterator.hasNext()) {
				ReadMark mark = (ReadMark) iterator.next();
				if (mark.getType() != type)
					continue;
				Object[] args = new Object[6];
				args[0] = mark.getMarkId();
				args[1] = mark.getStyle();
				args[2] = bookId;
				args[3] = mark.getType();
				args[4] = mark.getStartOffset();
				args[5] = mark.getEndOffset();
				// One builder is reused for every mark, so it is cleared before each statement is
				// built.
				sqlBuilder.setLength(0);
				sqlBuilder.append("UPDATE readmark SET markId=?, endfirstposition=? ");
				sqlBuilder
						.append("WHERE id=? AND type=? AND startfirstposition=? AND startsecondposition=? ");
				db.execSQL(sqlBuilder.toString(), args);
			}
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
	 * Arguments go in order to lastread, lastfirstposition, lastsecondposition and lastrate for
	 * book bookId.
	 */
	public void updateLastRead(String bookId, long lastRead, long firstPosition, long secondPosition, float rate) {
		// The lastread column written here is the one sort_by_lastread and the default sort use,
		// and getBookById reads it back into modifiedTime.
		SQLiteDatabase db = openWritable();
		if (db == null)
			return;
		try {
			Object[] args = new Object[5];
			args[0] = Long.valueOf(lastRead);
			args[1] = Long.valueOf(firstPosition);
			args[2] = Long.valueOf(secondPosition);
			args[3] = Float.valueOf(rate);
			args[4] = bookId;
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("UPDATE booklib SET lastread=?, lastfirstposition=?, lastsecondposition=?, lastrate=? ");
			sqlBuilder.append("WHERE id=? ");
			db.execSQL(sqlBuilder.toString(), args);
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
	 * Adds one mark for bookId, taking the book id from the parameter and not from the mark; no
	 * uid is supplied.
	 */
	public void insertReadMark(String bookId, ReadMark mark) {
		SQLiteDatabase db = openWritable();
		if (db == null)
			return;
		try {
			StringBuilder sqlBuilder = new StringBuilder();
			Object[] args = new Object[12];
			args[0] = mark.getType();
			args[1] = bookId;
			args[2] = mark.getMarkId();
			args[3] = mark.getExcerpt();
			args[4] = mark.getRemark();
			args[5] = mark.getStartOffset();
			args[6] = mark.getEndOffset();
			args[7] = mark.getStyle();
			args[8] = mark.getWordCount();
			args[9] = mark.getProgress();
			args[10] = mark.getPageIndex();
			// createtime is always the insert time; unlike replaceReadMarks, the mark's own
			// timestamp is not used.
			args[11] = Long.valueOf(System.currentTimeMillis());
			sqlBuilder.setLength(0);
			sqlBuilder
					.append("INSERT INTO readmark (type, id, markId, description, comment, ");
			sqlBuilder
					.append("startfirstposition, startsecondposition, endfirstposition, endsecondposition, ");
			sqlBuilder.append("rateposition, drawtype, createtime) ");
			sqlBuilder.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			db.execSQL(sqlBuilder.toString(), args);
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
	 * sortOrder must not be null, because equalsIgnoreCase is called on it.
	 */
	protected void appendSortOrder(StringBuilder sqlBuilder, String sortOrder) {
		// Unknown keys fall through to the default ordering in the last branch; a null key throws
		// a NullPointerException here.
		if (sortOrder.equalsIgnoreCase("sort_by_author")) {
			sqlBuilder.append("ORDER BY creator_order ASC ");
		} else if (sortOrder.equalsIgnoreCase("sort_by_author_reverse")) {
			sqlBuilder.append("ORDER BY creator_order DESC ");
		} else if (sortOrder.equalsIgnoreCase("sort_by_title")) {
			sqlBuilder.append("ORDER BY title_order ASC ");
		} else if (sortOrder.equalsIgnoreCase("sort_by_title_reverse")) {
			sqlBuilder.append("ORDER BY title_order DESC ");
		} else if (sortOrder.equalsIgnoreCase("sort_by_loadtime")) {
			sqlBuilder.append("ORDER BY loadtime ASC ");
		} else if (sortOrder.equalsIgnoreCase("sort_by_loadtime_reverse")) {
			sqlBuilder.append("ORDER BY loadtime DESC ");
		} else if (sortOrder.equalsIgnoreCase("sort_by_lastread")) {
			sqlBuilder.append("ORDER BY lastread ASC ");
		} else if (sortOrder.equalsIgnoreCase("sort_by_lastread_reverse")) {
			sqlBuilder.append("ORDER BY lastread DESC ");
		} else {
			// Rows with lastread > 0 get the text key '0' followed by lastread, and others get '1'
			// followed by loadtime, so in descending order unread rows come first. For example,
			// lastread 0 with loadtime 500 gives '1500', which sorts before '0900' from lastread
			// 900.
			sqlBuilder.append("ORDER BY CASE WHEN lastread>0 THEN '0'||lastread ");
			sqlBuilder.append("ELSE '1'||loadtime END DESC ");
		}
	}

	/**
	 * Lists books with location 1 that have a download row, using the same aliases as
	 * queryBookPage but with the download state in ratio and a percentage in extra.
	 */
	public BookContent getDownloadingBooks(String sortOrder) {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder
				.append("SELECT b.id, b.name, b.title, b.image, b.creator text1, b.description text2, d.state ratio, ");
		sqlBuilder
				.append("CASE WHEN d.wholesize>0 THEN (d.downloadsize * 100 / d.wholesize) ELSE 0 END extra ");
		sqlBuilder.append("FROM booklib b, download d ");
		sqlBuilder.append("WHERE b.id = d.id and b.location = 1 ");
		appendSortOrder(sqlBuilder, sortOrder);
		String sql = sqlBuilder.toString();
		// Passes 101 where queryBookPage and searchBooks pass 100.
		return queryResult(sql, null, 101, infoCreator, infoDescription);
	}

	/**
	 * Finds a mark by book id, type and markid and returns the first match, or null when none
	 * matches or the database cannot be opened.
	 */
	public ReadMark getReadMarkByKey(String bookId, int type, String markId) {
		StringBuilder sqlBuilder = new StringBuilder();
		String[] args = new String[2];
		args[0] = bookId;
		args[1] = markId;
		sqlBuilder
				.append("SELECT uid,type,id,markid,startfirstposition,startsecondposition,endfirstposition,");
		sqlBuilder.append("endsecondposition,rateposition,description,comment,drawtype,createtime ");
		sqlBuilder.append("FROM readmark ");
		// Book id and markid are bound; only the int type is formatted in.
		sqlBuilder.append(String.format("WHERE id=? AND type=%d AND markid=? ", new Object[] { Integer
				.valueOf(type) }));
		String sql = sqlBuilder.toString();
		SQLiteDatabase db = openReadable();
		ReadMark mark = null;
		if (db == null)
			return mark;
		try {
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				mark = new ReadMark();
				mark.setUid(cursor.getInt(0));
				mark.setType(cursor.getInt(1));
				mark.setBookId(cursor.getString(2));
				mark.setMarkId(cursor.getString(3));
				mark.setStartOffset(cursor.getInt(4));
				mark.setEndOffset(cursor.getInt(5));
				mark.setStyle(cursor.getInt(6));
				mark.setWordCount(cursor.getInt(7));
				mark.setProgress(cursor.getFloat(8));
				mark.setExcerpt(cursor.getString(9));
				mark.setRemark(cursor.getString(10));
				mark.setPageIndex(cursor.getInt(11));
				mark.setTimestamp(cursor.getLong(12));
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
		return mark;
	}

	/**
	 * Deletes location 1 books that have no download row; location 0 books are never touched.
	 */
	public void deleteOrphanBooks() {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("DELETE FROM booklib WHERE id IN ");
		sqlBuilder.append("(SELECT b.id FROM booklib b ");
		sqlBuilder.append("LEFT JOIN download d ON b.id = d.id ");
		// The LEFT JOIN with d.id is null picks booklib rows with no matching download row.
		sqlBuilder.append("WHERE b.location = 1 AND d.id is null) ");
		String sql = sqlBuilder.toString();
		SQLiteDatabase db = openWritable();
		if (db == null)
			return;
		try {
			db.execSQL(sql);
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
	 * Deletes the single mark with this uid; a uid with no row deletes nothing.
	 */
	public void deleteReadMark(int uid) {
		SQLiteDatabase db = openWritable();
		if (db == null)
			return;
		try {
			Object[] args = new Object[1];
			args[0] = Integer.valueOf(uid);
			db.execSQL("DELETE FROM readmark WHERE uid=? ", args);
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
	 * Replaces all marks of book bookId and this type with the list entries of the same
	 * type. A null list returns before anything is deleted. An empty list deletes every such mark.
	 */
	public void replaceReadMarks(String bookId, int type, List marks) {
		if (marks == null)
			return;
		SQLiteDatabase db = openWritable();
		if (db == null)
			return;
		try {
			Object[] deleteArgs = new Object[2];
			deleteArgs[0] = bookId;
			deleteArgs[1] = Integer.valueOf(type);
			// The delete and the inserts run without a transaction, so an exception after the
			// delete leaves the book with only the marks inserted so far.
			db.execSQL("DELETE FROM readmark WHERE id=? AND type=? ", deleteArgs);
			StringBuilder sqlBuilder = new StringBuilder();
			Iterator iterator = marks.iterator();
			while (iterator.hasNext()) {
				ReadMark mark = (ReadMark) iterator.next();
				if (mark.getType() != type)
					continue;
				Object[] insertArgs = new Object[12];
				insertArgs[0] = mark.getType();
				insertArgs[1] = bookId;
				insertArgs[2] = mark.getMarkId();
				insertArgs[3] = mark.getExcerpt();
				insertArgs[4] = mark.getRemark();
				insertArgs[5] = mark.getStartOffset();
				insertArgs[6] = mark.getEndOffset();
				insertArgs[7] = mark.getStyle();
				insertArgs[8] = mark.getWordCount();
				insertArgs[9] = mark.getProgress();
				insertArgs[10] = mark.getPageIndex();
				// Keeps each mark's own timestamp, so replaced marks keep their creation time.
				insertArgs[11] = mark.getTimestamp();
				sqlBuilder.setLength(0);
				sqlBuilder.append("INSERT INTO readmark (type, id, markId, description, comment, ");
				sqlBuilder
						.append("startfirstposition, startsecondposition, endfirstposition, endsecondposition, ");
				sqlBuilder.append("rateposition, drawtype, createtime) ");
				sqlBuilder.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
				db.execSQL(sqlBuilder.toString(), insertArgs);
			}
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
	 * getBookByPath looks books up by this column, so a changed path must be written here for that
	 * lookup to find the book.
	 */
	public void updateBookPath(String bookId, String path) {
		StringBuilder sqlBuilder = new StringBuilder();
		Object[] args = new Object[2];
		args[0] = path;
		args[1] = bookId;
		sqlBuilder.append("UPDATE booklib SET path = ? WHERE id = ? ");
		String sql = sqlBuilder.toString();
		SQLiteDatabase db = openWritable();
		if (db == null)
			return;
		try {
			db.execSQL(sql, args);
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
	 * Decodes an image file into a Bitmap, or returns null when the file does not exist or cannot
	 * be decoded; errors are printed instead of sent to CrashReporter.
	 */
	public Bitmap loadBitmap(String path) {
		Bitmap bitmap = null;
		try {
			File file = new File(path);
			if ((file != null) && (file.exists())) {
				FileInputStream in = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Gets a single book by id whatever its location, joined with its optional thumb and download
	 * rows, and passes 6 to queryResult.
	 */
	public BookContent getBookSummary(String bookId) {
		StringBuilder sqlBuilder = new StringBuilder();
		String[] args = new String[1];
		args[0] = bookId;
		sqlBuilder.append("SELECT b.id, b.name, b.title, ");
		sqlBuilder
				.append("CASE WHEN t.large is null THEN b.image ELSE t.large END image, ");
		sqlBuilder
				.append("b.creator text1, b.description text2, b.ratio, d.state extra ");
		sqlBuilder
				.append("FROM booklib b LEFT JOIN thumb t ON b.id=t.id LEFT JOIN download d ON b.id=d.id ");
		sqlBuilder.append("WHERE b.id = ? ");
		String sql = sqlBuilder.toString();
		return queryResult(sql, args, 6, infoCreator, infoDescription);
	}

	/**
	 * Returns every stored field of one book, or null when no row has this id.
	 */
	public BookInfo2 getBookById(String bookId) {
		StringBuilder sqlBuilder = new StringBuilder();
		String[] args = new String[1];
		args[0] = bookId;
		sqlBuilder
				.append("SELECT id, name, title, path, time, creator, description, image, ");
		sqlBuilder
				.append("ratio, type, location, lastread, lastmodified, lastfirstposition, ");
		sqlBuilder.append("lastsecondposition, lastrate, loadtime ");
		sqlBuilder.append("FROM booklib WHERE id = ? ");
		String sql = sqlBuilder.toString();
		SQLiteDatabase db = openReadable();
		BookInfo2 book = null;
		if (db == null)
			return book;
		try {
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				book = new BookInfo2();
				// Columns are read by position in the same order insertBook writes them, so the
				// two lists must change together.
				book.bookId = cursor.getString(0);
				book.title = cursor.getString(1);
				book.sortTitle = cursor.getString(2);
				book.filePath = cursor.getString(3);
				book.size = cursor.getLong(4);
				book.author = cursor.getString(5);
				book.coAuthor = cursor.getString(6);
				book.cover = cursor.getString(7);
				book.pageCount = cursor.getInt(8);
				book.hasPrefix = cursor.getInt(9);
				book.status = cursor.getInt(10);
				book.modifiedTime = cursor.getLong(11);
				book.addedTime = cursor.getLong(12);
				book.fileType = cursor.getInt(13);
				book.readCount = cursor.getInt(14);
				book.progress = cursor.getFloat(15);
				book.lastReadTime = cursor.getLong(16);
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
		return book;
	}

	// Returns true when no book with the given id is stored
	public boolean hasBook(String bookId) {
		boolean result = false;
		StringBuilder sqlBuilder = new StringBuilder();
		String[] args = new String[1];
		args[0] = bookId;
		sqlBuilder
				.append("SELECT id, name, title, path, time, creator, description, image, ");
		sqlBuilder
				.append("ratio, type, location, lastread, lastmodified, lastfirstposition, ");
		sqlBuilder.append("lastsecondposition, lastrate, loadtime ");
		sqlBuilder.append("FROM booklib WHERE id = ? ");
		String sql = sqlBuilder.toString();
		SQLiteDatabase db = openReadable();
		// When the database cannot be opened, or the query throws before result is set, false is
		// returned.
		if (db == null)
			return result;
		try {
			Cursor cursor = db.rawQuery(sql, args);
			// Any row with this id counts, at any location.
			if (cursor != null && cursor.moveToFirst()) {
				result = false;
			} else {
				result = true;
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
		return result;
	}

	/**
	 * Finds a book by its exact path, at any location, and fills it through fillBook; when several
	 * rows share a path, the first one returned is used.
	 */
	public BookInfo2 getBookByPath(String path) {
		StringBuilder sqlBuilder = new StringBuilder();
		String[] args = new String[1];
		args[0] = path;
		sqlBuilder
				.append("SELECT id, name, title, creator, description, path, image ");
		sqlBuilder.append("FROM booklib WHERE path = ? ");
		String sql = sqlBuilder.toString();
		SQLiteDatabase db = openReadable();
		BookInfo2 book = null;
		if (db == null)
			return book;
		try {
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor == null) {
				db.close();
				return null;
			}
			// The SELECT above keeps the column order that fillBook reads by position.
			if (cursor.moveToFirst()) {
				book = new BookInfo2();
				fillBook(book, cursor);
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
		return book;
	}

	/**
	 * Removes a book and everything keyed by its id in all four tables as one transaction.
	 */
	public boolean deleteBook(String bookId) {
		boolean deleted = false;
		SQLiteDatabase db = openWritable();
		if (db == null)
			return deleted;
		try {
			db.beginTransaction();
			Object[] args = new Object[1];
			args[0] = bookId;
			db.execSQL("DELETE FROM booklib WHERE id = ? ", args);
			db.execSQL("DELETE FROM thumb WHERE id = ? ", args);
			db.execSQL("DELETE FROM download WHERE id = ? ", args);
			db.execSQL("DELETE FROM readmark WHERE id = ? ", args);
			db.setTransactionSuccessful();
			// true is set only after all four deletes and setTransactionSuccessful succeed, so
			// false means the transaction rolled back or the database could not be opened.
			deleted = true;
		} catch (Exception e) {
			new CrashReporter().reportException(e);
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e) {
				new CrashReporter().reportException(e);
			}
			try {
				db.close();
			} catch (Exception e) {
				new CrashReporter().reportException(e);
			}
		}
		return deleted;
	}

	/**
	 * Removes the booklib row only when it is at location 1, then drops the download row only when
	 * no booklib row with that id is left.
	 */
	public void removeLocalBook(String bookId) {
		SQLiteDatabase db = openWritable();
		if (db == null)
			return;
		try {
			Object[] bookArgs = new Object[1];
			bookArgs[0] = bookId;
			Object[] downloadArgs = new Object[2];
			downloadArgs[0] = bookId;
			downloadArgs[1] = bookId;
			db.execSQL("DELETE FROM booklib WHERE id=? AND location=1 ", bookArgs);
			// Because of the NOT EXISTS check, a location 0 book keeps both its booklib row and
			// its download row; the two deletes are not in a transaction.
			db
					.execSQL(
							"DELETE FROM download WHERE id=? AND NOT EXISTS (select id from booklib where id=?) ",
							downloadArgs);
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
	 * Returns the stored location of the book, or -1 when no row matches, the database cannot be
	 * opened or the query throws.
	 */
	public int getBookLocation(String bookId) {
		int location = -1;
		StringBuilder sqlBuilder = new StringBuilder();
		String[] args = new String[1];
		args[0] = bookId;
		sqlBuilder.append("SELECT location FROM booklib WHERE id = ? ");
		String sql = sqlBuilder.toString();
		SQLiteDatabase db = openReadable();
		if (db == null)
			return location;
		try {
			Cursor cursor = db.rawQuery(sql, args);
			if (cursor.moveToFirst())
				location = cursor.getInt(0);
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
		return location;
	}
}
