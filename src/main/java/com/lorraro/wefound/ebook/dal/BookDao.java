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

/**
 * Reads and writes the booklib, thumb, download and readmark tables. Each method that touches the
 * database opens its own handle and closes it before returning. Exceptions raised while that
 * handle is open are reported through CrashReporter and not rethrown, so callers see null, false,
 * -1 or an unchanged table instead. Rows with location 0 are the library lists; rows with location
 * 1 belong to downloads.
 */
public class BookDao extends DbQuery {

	/**
	 * Static and shared by every instance. When it is null, insertBook writes empty strings into
	 * all three *_order columns, so the title and author sort orders have nothing to sort on.
	 */
	public static UrlTransformer sortKeyProvider;
	public static String infoCreator = null;
	public static String infoDescription = null;

	/**
	 * Each new instance overwrites the shared infoCreator and infoDescription strings for all
	 * instances.
	 */
	public BookDao(Context paramContext) {
		super(paramContext);
		infoCreator = paramContext.getString(R.string.info_creator);
		infoDescription = paramContext.getString(R.string.info_description);
	}

	public static void setUrlTransformer(UrlTransformer paramUrlTransformer) {
		sortKeyProvider = paramUrlTransformer;
	}

	/**
	 * paramString1 is a sort key for appendSortOrder and must not be null. paramInt1 is the row
	 * offset and paramInt2 the page size; a page size of 0 or less drops the LIMIT and returns
	 * every location 0 row. When paramString2 names a stored book, the page is stretched so that
	 * it includes that book. The single chapter entry carries the total location 0 count as its
	 * end position. Returns null when queryList yields nothing.
	 */
	public BookContent queryBookPage(String paramString1, int paramInt1, int paramInt2, String paramString2) {
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append("SELECT count(*) FROM booklib WHERE location = 0 ");
		appendSortOrder(localStringBuilder, paramString1);
		// ORDER BY does not change a count; the sort clause is appended only because the same
		// builder pattern is reused.
		int i = queryInt(localStringBuilder.toString(), (String[]) null);
		if ((paramInt2 > 0) && (paramString2 != null) && (paramString2.length() > 0)) {
			String[] arrayOfString2 = { paramString2 };
			localStringBuilder.setLength(0);
			localStringBuilder.append("SELECT count(*) FROM booklib WHERE location = 0 AND id=? ");
			appendSortOrder(localStringBuilder, paramString1);
			// The search runs only when the book is a location 0 row; otherwise the loop would
			// probe every page without a hit.
			if (queryInt(localStringBuilder.toString(), arrayOfString2) > 0) {
				// Grow the page size page by page until it reaches the page holding the given book
				int j = paramInt1;
				do {
					localStringBuilder.setLength(0);
					localStringBuilder.append("SELECT CASE WHEN 1 IN ");
					localStringBuilder.append("(SELECT CASE WHEN id=? THEN 1 ELSE 0 END ");
					localStringBuilder.append("FROM booklib WHERE location = 0 ");
					appendSortOrder(localStringBuilder, paramString1);
					localStringBuilder.append(String.format("LIMIT %d,%d ", new Object[] { Integer.valueOf(j),
							Integer.valueOf(paramInt2) }));
					localStringBuilder.append(") THEN 1 ELSE 0 END result ");
					// The inner SELECT yields 1 for the row whose id matches, so the outer CASE is
					// 1 only when the book lies in rows j to j+paramInt2-1.
					if (queryInt(localStringBuilder.toString(), arrayOfString2) > 0) {
						// Stretch the limit from the original offset to the end of the matching
						// page. Offset 0, page 20, book at row 45: windows 0 and 20 miss, window
						// 40 hits, so the limit becomes 40+20-0 = 60.
						paramInt2 = j + paramInt2 - paramInt1;
						break;
					}
					j += paramInt2;
				} while (j < i);
			}
		}
		localStringBuilder.setLength(0);
		localStringBuilder
				.append("SELECT id, name, title, image, creator text1, description text2, ratio, lastread extra ");
		localStringBuilder.append("FROM booklib WHERE location = 0 ");
		appendSortOrder(localStringBuilder, paramString1);
		if (paramInt2 > 0)
			localStringBuilder.append(String.format("LIMIT %d,%d ",
					new Object[] { Integer.valueOf(paramInt1), Integer.valueOf(paramInt2) }));
		String str = localStringBuilder.toString();
		ChapterEntry localChapterEntry = queryList(str, null, 100, new String[] { infoCreator,
				infoDescription });
		BookContent localBookContent = null;
		if (localChapterEntry != null) {
			localChapterEntry.setEndPosition(i);
			localBookContent = new BookContent();
			localBookContent.addChapter(localChapterEntry);
		}
		return localBookContent;
	}

	/**
	 * An empty or null search text returns an empty result holding one chapter entry at position 0
	 * instead of querying. paramString2 is formatted into the SQL text inside brackets, so it must
	 * be an existing booklib column name; only the search text is bound.
	 */
	public BookContent searchBooks(String paramString1, String paramString2) {
		BookContent localBookContent;
		if ((paramString1 == null) || (paramString1.length() == 0)) {
			localBookContent = new BookContent();
			ChapterEntry localChapterEntry = new ChapterEntry();
			localChapterEntry.setStartPosition(0);
			localChapterEntry.setLevel(100);
			localBookContent.addChapter(localChapterEntry);
		} else {
			String str1 = String.format("AND [%s] LIKE ? ", new Object[] { paramString2 });
			String[] arrayOfString = new String[1];
			// Wraps the text for a substring match: "abc" becomes "%abc%". Any % or _ inside the
			// text also acts as a wildcard.
			String str3 = "%%%s%%";
			Object[] arrayOfObject = new Object[1];
			arrayOfObject[0] = paramString1;
			arrayOfString[0] = String.format(str3, arrayOfObject);
			String str2 = "SELECT id, name, title, image, creator text1, description text2, ratio, lastread extra FROM booklib WHERE location = 0 "
					+ str1;
			localBookContent = queryResult(str2, arrayOfString, 100, infoCreator, infoDescription);
		}
		return localBookContent;
	}

	/**
	 * Returns the mark with this uid, or null when there is no such row.
	 */
	public ReadMark getReadMark(int paramInt) {
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder
				.append("SELECT uid,type,id,markid,startfirstposition,startsecondposition,endfirstposition,");
		localStringBuilder.append("endsecondposition,rateposition,description,comment,drawtype,createtime ");
		localStringBuilder.append("FROM readmark ");
		localStringBuilder.append(String.format("WHERE uid=%d ", new Object[] { Integer.valueOf(paramInt) }));
		String str1 = localStringBuilder.toString();
		SQLiteDatabase localSQLiteDatabase = openReadable();
		ReadMark localReadMark = null;
		if (localSQLiteDatabase == null)
			return localReadMark;
		try {
			Cursor localCursor = localSQLiteDatabase.rawQuery(str1, (String[]) null);
			if (localCursor.moveToFirst()) {
				localReadMark = new ReadMark();
				// Columns are taken by position, and the setter names do not match the column
				// names: uid goes to setChapterId, type to setBookId, id to setChapterTitle and
				// markid to setBookTitle. This mapping must stay in step with insertReadMark,
				// updateReadMark and replaceReadMarks.
				localReadMark.setChapterId(localCursor.getInt(0));
				localReadMark.setBookId(localCursor.getInt(1));
				String str2 = localCursor.getString(2);
				localReadMark.setChapterTitle(str2);
				String str3 = localCursor.getString(3);
				localReadMark.setBookTitle(str3);
				int i = localCursor.getInt(4);
				localReadMark.setStartOffset(i);
				int j = localCursor.getInt(5);
				localReadMark.setEndOffset(j);
				int k = localCursor.getInt(6);
				localReadMark.setStyle(k);
				int m = localCursor.getInt(7);
				localReadMark.setWordCount(m);
				float f = localCursor.getFloat(8);
				localReadMark.setProgress(f);
				String str4 = localCursor.getString(9);
				localReadMark.setExcerpt(str4);
				String str5 = localCursor.getString(10);
				localReadMark.setRemark(str5);
				int n = localCursor.getInt(11);
				localReadMark.setPageIndex(n);
				long l = localCursor.getLong(12);
				localReadMark.setTimestamp(l);
			}
			localCursor.close();
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
		return localReadMark;
	}

	/**
	 * Lists location 0 books that have no thumb row. Returns null rather than an empty list when
	 * there are none.
	 */
	public List getUnthumbedBooks() {
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append("SELECT b.id, b.path ");
		localStringBuilder.append("FROM booklib b LEFT JOIN thumb t ON b.id=t.id ");
		// With the LEFT JOIN, t.id is null exactly when no thumb row exists for the book.
		localStringBuilder.append("WHERE b.location = 0 and t.id is null ");
		String str = localStringBuilder.toString();
		SQLiteDatabase localSQLiteDatabase = openReadable();
		ArrayList localArrayList = null;
		if (localSQLiteDatabase == null)
			return localArrayList;
		try {
			Cursor localCursor = localSQLiteDatabase.rawQuery(str, (String[]) null);
			if (localCursor.moveToFirst()) {
				localArrayList = new ArrayList();
				do {
					BookFileItem localBookFileItem = new BookFileItem();
					String str2 = localCursor.getString(0);
					localBookFileItem.setId(str2);
					String str3 = localCursor.getString(1);
					localBookFileItem.setPath(str3);
					localArrayList.add(localBookFileItem);
				} while (localCursor.moveToNext());
			}
			localCursor.close();
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
		return localArrayList;
	}

	/**
	 * Always reads location 0 rows; the argument only picks the sort order. Returns null when
	 * there are no rows.
	 */
	public List listBooksByLocation(String paramString) {
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append("SELECT id, name, title, path ");
		localStringBuilder.append("FROM booklib WHERE location = 0 ");
		appendSortOrder(localStringBuilder, paramString);
		String str = localStringBuilder.toString();
		SQLiteDatabase localSQLiteDatabase = openReadable();
		ArrayList localArrayList = null;
		if (localSQLiteDatabase == null)
			return localArrayList;
		try {
			Cursor localCursor = localSQLiteDatabase.rawQuery(str, (String[]) null);
			if (localCursor.moveToFirst()) {
				localArrayList = new ArrayList();
				do {
					BookInfo2 localBookInfo2 = new BookInfo2();
					String str2 = localCursor.getString(0);
					localBookInfo2.bookId = str2;
					String str3 = localCursor.getString(1);
					localBookInfo2.title = str3;
					String str4 = localCursor.getString(2);
					localBookInfo2.sortTitle = str4;
					String str5 = localCursor.getString(3);
					localBookInfo2.filePath = str5;
					localArrayList.add(localBookInfo2);
				} while (localCursor.moveToNext());
			}
			localCursor.close();
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
		return localArrayList;
	}

	/**
	 * Returns the marks of book paramString1 whose type equals paramInt, or null when there are
	 * none.
	 */
	public List getReadMarks(String paramString1, int paramInt, String paramString2) {
		StringBuilder localStringBuilder = new StringBuilder();
		String[] arrayOfString = new String[1];
		arrayOfString[0] = paramString1;
		localStringBuilder
				.append("SELECT uid,type,id,markid,startfirstposition,startsecondposition,endfirstposition,");
		localStringBuilder.append("endsecondposition,rateposition,description,comment,drawtype,createtime ");
		localStringBuilder.append("FROM readmark ");
		localStringBuilder.append(String.format("WHERE id = ? AND type = %d ", new Object[] { Integer
				.valueOf(paramInt) }));
		// Only "sort_by_position_reverse", in any case, sorts descending. Null, empty or any other
		// value sorts by start position ascending.
		if ((paramString2 == null) || (paramString2.length() == 0))
			paramString2 = "sort_default";
		if (paramString2.equalsIgnoreCase("sort_by_position_reverse"))
			localStringBuilder.append("ORDER BY startfirstposition DESC, startsecondposition DESC");
		else
			localStringBuilder.append("ORDER BY startfirstposition ASC,startsecondposition ASC ");
		String str = localStringBuilder.toString();
		SQLiteDatabase localSQLiteDatabase = openReadable();
		ArrayList localArrayList = null;
		if (localSQLiteDatabase == null)
			return localArrayList;
		try {
			Cursor localCursor = localSQLiteDatabase.rawQuery(str, arrayOfString);
			if (localCursor.moveToFirst()) {
				localArrayList = new ArrayList();
				do {
					ReadMark localReadMark = new ReadMark();
					int i = localCursor.getInt(0);
					localReadMark.setChapterId(i);
					int j = localCursor.getInt(1);
					localReadMark.setBookId(j);
					String str2 = localCursor.getString(2);
					localReadMark.setChapterTitle(str2);
					String str3 = localCursor.getString(3);
					localReadMark.setBookTitle(str3);
					int k = localCursor.getInt(4);
					localReadMark.setStartOffset(k);
					int m = localCursor.getInt(5);
					localReadMark.setEndOffset(m);
					int n = localCursor.getInt(6);
					localReadMark.setStyle(n);
					int i1 = localCursor.getInt(7);
					localReadMark.setWordCount(i1);
					float f = localCursor.getFloat(8);
					localReadMark.setProgress(f);
					String str4 = localCursor.getString(9);
					localReadMark.setExcerpt(str4);
					String str5 = localCursor.getString(10);
					localReadMark.setRemark(str5);
					int i2 = localCursor.getInt(11);
					localReadMark.setPageIndex(i2);
					long l = localCursor.getLong(12);
					localReadMark.setTimestamp(l);
					localArrayList.add(localReadMark);
				} while (localCursor.moveToNext());
			}
			localCursor.close();
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
		return localArrayList;
	}

	/**
	 * Inner join, so only books that already have a thumb row are returned. paramBoolean chooses
	 * the large or the small thumb as the image column. A paramInt of 0 or less means no limit.
	 */
	public List getThumbBooks(String paramString, boolean paramBoolean, int paramInt) {
		StringBuilder localStringBuilder = new StringBuilder();
		if (paramBoolean)
			localStringBuilder
					.append("SELECT b.id, b.name, b.title, b.creator, b.description, b.path, t.large image ");
		else
			localStringBuilder
					.append("SELECT b.id, b.name, b.title, b.creator, b.description, b.path, t.small image ");
		localStringBuilder.append("FROM booklib b, thumb t ");
		localStringBuilder.append("WHERE b.location = 0 AND b.id = t.id ");
		appendSortOrder(localStringBuilder, paramString);
		if (paramInt > 0)
			localStringBuilder.append(String.format("LIMIT 0,%d ", new Object[] { Integer.valueOf(paramInt) }));
		String str = localStringBuilder.toString();
		SQLiteDatabase localSQLiteDatabase = openReadable();
		ArrayList localArrayList = null;
		if (localSQLiteDatabase == null)
			return localArrayList;
		try {
			Cursor localCursor = localSQLiteDatabase.rawQuery(str, (String[]) null);
			if (localCursor.moveToFirst()) {
				localArrayList = new ArrayList();
				do {
					BookInfo2 localBookInfo2 = new BookInfo2();
					fillBook(localBookInfo2, localCursor);
					localArrayList.add(localBookInfo2);
				} while (localCursor.moveToNext());
			}
			localCursor.close();
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
		return localArrayList;
	}

	/**
	 * Overwrites every stored field of the mark with uid paramInt.
	 */
	public void updateReadMark(int paramInt, ReadMark paramReadMark) {
		StringBuilder localStringBuilder = new StringBuilder();
		Object[] arrayOfObject = new Object[13];
		// The binding order repeats the read-side mapping: getBookId to type, getChapterTitle to
		// id, getBookTitle to markId, getStartOffset to startfirstposition, and so on down to
		// getTimestamp to createtime.
		arrayOfObject[0] = paramReadMark.getBookId();
		arrayOfObject[1] = paramReadMark.getChapterTitle();
		arrayOfObject[2] = paramReadMark.getBookTitle();
		arrayOfObject[3] = paramReadMark.getExcerpt();
		arrayOfObject[4] = paramReadMark.getRemark();
		arrayOfObject[5] = paramReadMark.getStartOffset();
		arrayOfObject[6] = paramReadMark.getEndOffset();
		arrayOfObject[7] = paramReadMark.getStyle();
		arrayOfObject[8] = paramReadMark.getWordCount();
		arrayOfObject[9] = paramReadMark.getProgress();
		arrayOfObject[10] = paramReadMark.getPageIndex();
		arrayOfObject[11] = paramReadMark.getTimestamp();
		arrayOfObject[12] = Integer.valueOf(paramInt);
		localStringBuilder.append("UPDATE readmark SET type=?, id=?, markId=?, description=?, comment=?, ");
		localStringBuilder
				.append("startfirstposition=?, startsecondposition=?, endfirstposition=?, endsecondposition=?, ");
		localStringBuilder.append("rateposition=?, drawtype=?, createtime=? ");
		localStringBuilder.append("WHERE uid=? ");
		String str = localStringBuilder.toString();
		SQLiteDatabase localSQLiteDatabase = openWritable();
		if (localSQLiteDatabase == null)
			return;
		try {
			localSQLiteDatabase.execSQL(str, arrayOfObject);
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
	}

	/**
	 * The thumb insert and the booklib image update commit together or not at all. After success
	 * the book drops out of getUnthumbedBooks, and booklib.image holds the small thumb.
	 */
	public void saveThumb(BookEntry paramBookEntry) {
		SQLiteDatabase localSQLiteDatabase = openWritable();
		if (localSQLiteDatabase == null)
			return;
		try {
			localSQLiteDatabase.beginTransaction();
			Object[] arrayOfObject2 = new Object[3];
			arrayOfObject2[0] = paramBookEntry.getId();
			arrayOfObject2[1] = paramBookEntry.getLargeThumb();
			arrayOfObject2[2] = paramBookEntry.getSmallThumb();
			localSQLiteDatabase.execSQL("INSERT INTO thumb (id, large, small) VALUES (?, ?, ?)", arrayOfObject2);
			Object[] arrayOfObject1 = new Object[2];
			arrayOfObject1[0] = paramBookEntry.getSmallThumb();
			arrayOfObject1[1] = paramBookEntry.getId();
			localSQLiteDatabase.execSQL("UPDATE booklib SET image = ? WHERE id=? ", arrayOfObject1);
			localSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.endTransaction();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
	}

	/**
	 * Fills in lastReadTime on the passed object when it is 0 or less, so the caller sees the new
	 * value too.
	 */
	public void insertBook(BookInfo2 paramBookInfo2) {
		SQLiteDatabase localSQLiteDatabase = openWritable();
		if (localSQLiteDatabase == null)
			return;
		if (paramBookInfo2.lastReadTime <= 0L)
			paramBookInfo2.lastReadTime = System.currentTimeMillis();
		String localObject1 = "";
		String localObject2;
		String str;
		if (sortKeyProvider != null) {
			// Sort keys come from title to name_order, from sortTitle to title_order and from
			// author to creator_order.
			str = sortKeyProvider.transform(paramBookInfo2.title);
			localObject1 = sortKeyProvider.transform(paramBookInfo2.sortTitle);
			localObject2 = sortKeyProvider.transform(paramBookInfo2.author);
		} else {
			str = "";
			localObject2 = "";
		}
		Object[] arrayOfObject = new Object[20];
		arrayOfObject[0] = paramBookInfo2.bookId;
		arrayOfObject[1] = paramBookInfo2.title;
		arrayOfObject[2] = paramBookInfo2.sortTitle;
		arrayOfObject[3] = paramBookInfo2.filePath;
		// Fields are bound by position and land in differently named columns: size in time, status
		// in location, modifiedTime in lastread and lastReadTime in loadtime. getBookById reads
		// the same positions back, so both lists must change together.
		arrayOfObject[4] = paramBookInfo2.size;
		arrayOfObject[5] = paramBookInfo2.author;
		arrayOfObject[6] = paramBookInfo2.coAuthor;
		arrayOfObject[7] = paramBookInfo2.cover;
		arrayOfObject[8] = paramBookInfo2.pageCount;
		arrayOfObject[9] = paramBookInfo2.hasPrefix;
		// status becomes location. Only 0 shows the book in the library lists.
		arrayOfObject[10] = paramBookInfo2.status;
		arrayOfObject[11] = paramBookInfo2.modifiedTime;
		arrayOfObject[12] = paramBookInfo2.addedTime;
		arrayOfObject[13] = paramBookInfo2.fileType;
		arrayOfObject[14] = paramBookInfo2.readCount;
		arrayOfObject[15] = paramBookInfo2.progress;
		arrayOfObject[16] = paramBookInfo2.lastReadTime;
		arrayOfObject[17] = str;
		arrayOfObject[18] = localObject1;
		arrayOfObject[19] = localObject2;
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append("INSERT INTO booklib (id, name,title, path, time, creator, description,");
		localStringBuilder
				.append(" image, ratio, type, location, lastread, lastmodified, lastfirstposition,");
		localStringBuilder
				.append(" lastsecondposition, lastrate, loadtime, name_order, title_order, creator_order)");
		localStringBuilder.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		try {
			localSQLiteDatabase.execSQL(localStringBuilder.toString(), arrayOfObject);
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
	}

	/**
	 * Reads cursor columns 0 to 6 in the order id, name, title, creator, description, path, image.
	 * Any SELECT handed to this method must keep that order.
	 */
	protected void fillBook(BookInfo2 paramBookInfo2, Cursor paramCursor) {
		String str1 = paramCursor.getString(0);
		paramBookInfo2.bookId = str1;
		String str2 = paramCursor.getString(1);
		paramBookInfo2.title = str2;
		String str3 = paramCursor.getString(2);
		paramBookInfo2.sortTitle = str3;
		String str4 = paramCursor.getString(3);
		paramBookInfo2.author = str4;
		String str5 = paramCursor.getString(4);
		paramBookInfo2.coAuthor = str5;
		String str6 = paramCursor.getString(5);
		paramBookInfo2.filePath = str6;
		String str7 = paramCursor.getString(6);
		paramBookInfo2.cover = str7;
	}

	/**
	 * Changing location moves the book between the library lists (0) and the download list (1).
	 */
	public void updateLocation(String paramString, int paramInt) {
		StringBuilder localStringBuilder = new StringBuilder();
		Object[] arrayOfObject = new Object[2];
		arrayOfObject[0] = Integer.valueOf(paramInt);
		arrayOfObject[1] = paramString;
		localStringBuilder.append("UPDATE booklib SET location = ? WHERE id = ? ");
		String str = localStringBuilder.toString();
		SQLiteDatabase localSQLiteDatabase = openWritable();
		if (localSQLiteDatabase == null)
			return;
		try {
			localSQLiteDatabase.execSQL(str, arrayOfObject);
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
	}

	/**
	 * Deletes marks of book paramString and type paramInt1 whose start (startfirstposition,
	 * startsecondposition) lies from (paramInt2, paramInt3) inclusive up to (paramInt4, paramInt5)
	 * exclusive, compared first position first. For range (2,10) to (4,5), (2,12), (3,0) and (4,3)
	 * are deleted, while (2,8) and (4,5) are kept.
	 */
	public void deleteReadMarks(String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4,
			int paramInt5) {
		StringBuilder localStringBuilder = new StringBuilder();
		Object[] arrayOfObject = new Object[1];
		arrayOfObject[0] = paramString;
		localStringBuilder.append("DELETE FROM readmark ");
		localStringBuilder.append(String.format("WHERE id=? AND type=%d ", new Object[] { Integer
				.valueOf(paramInt1) }));
		localStringBuilder.append(String.format(
				"AND startfirstposition>=%d AND startfirstposition<=%d ",
				new Object[] { Integer.valueOf(paramInt2), Integer.valueOf(paramInt4) }));
		// When both ends share a first position, only the second position is tested. Otherwise a
		// mark on the end line must fall before paramInt5, a mark on the start line must be at or
		// after paramInt3, and lines in between are deleted whole.
		localStringBuilder.append(String.format(
				"AND CASE WHEN %d==%d THEN startsecondposition>=%d AND startsecondposition<%d ",
				new Object[] { Integer.valueOf(paramInt2), Integer.valueOf(paramInt4), Integer.valueOf(paramInt3),
						Integer.valueOf(paramInt5) }));
		localStringBuilder.append(String.format("ELSE CASE WHEN startfirstposition==%d THEN startsecondposition<%d ",
				new Object[] { Integer.valueOf(paramInt4), Integer.valueOf(paramInt5) }));
		localStringBuilder.append(String.format(
				"ELSE CASE WHEN startfirstposition==%d THEN startsecondposition>=%d ELSE 1 END END END",
				new Object[] { Integer.valueOf(paramInt2), Integer.valueOf(paramInt3) }));
		String str = localStringBuilder.toString();
		SQLiteDatabase localSQLiteDatabase = openWritable();
		if (localSQLiteDatabase == null)
			return;
		try {
			localSQLiteDatabase.execSQL(str, arrayOfObject);
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
	}

	/**
	 * For each mark in the list whose getBookId equals paramInt, writes getBookTitle to markId and
	 * getStyle to endfirstposition. The matching row is found by book id, type and the start pair
	 * held in getStartOffset and getEndOffset. Other marks are skipped, and a null list does
	 * nothing.
	 */
	public void updateReadMarkEnds(String paramString, int paramInt, List paramList) {
		if (paramList == null)
			return;
		SQLiteDatabase localSQLiteDatabase = openWritable();
		if (localSQLiteDatabase == null)
			return;
		try {
			StringBuilder localStringBuilder = new StringBuilder();
			Iterator localIterator = paramList.iterator();
			while (localIterator.hasNext()) {
				ReadMark localReadMark = (ReadMark) localIterator.next();
				if (localReadMark.getBookId() != paramInt)
					continue;
				Object[] arrayOfObject = new Object[6];
				arrayOfObject[0] = localReadMark.getBookTitle();
				arrayOfObject[1] = localReadMark.getStyle();
				arrayOfObject[2] = paramString;
				arrayOfObject[3] = localReadMark.getBookId();
				arrayOfObject[4] = localReadMark.getStartOffset();
				arrayOfObject[5] = localReadMark.getEndOffset();
				localStringBuilder.setLength(0);
				localStringBuilder.append("UPDATE readmark SET markId=?, endfirstposition=? ");
				localStringBuilder
						.append("WHERE id=? AND type=? AND startfirstposition=? AND startsecondposition=? ");
				// Each update commits on its own. An exception stops the loop, and earlier updates
				// stay written.
				localSQLiteDatabase.execSQL(localStringBuilder.toString(), arrayOfObject);
			}
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
	}

	/**
	 * Arguments go in order to lastread, lastfirstposition, lastsecondposition and lastrate for
	 * book paramString.
	 */
	public void updateLastRead(String paramString, long paramLong1, long paramLong2, long paramLong3, float paramLong4) {
		SQLiteDatabase localSQLiteDatabase = openWritable();
		if (localSQLiteDatabase == null)
			return;
		try {
			Object[] arrayOfObject = new Object[5];
			arrayOfObject[0] = Long.valueOf(paramLong1);
			arrayOfObject[1] = Long.valueOf(paramLong2);
			arrayOfObject[2] = Long.valueOf(paramLong3);
			arrayOfObject[3] = Float.valueOf(paramLong4);
			arrayOfObject[4] = paramString;
			StringBuilder localStringBuilder = new StringBuilder();
			localStringBuilder.append("UPDATE booklib SET lastread=?, lastfirstposition=?, lastsecondposition=?, lastrate=? ");
			localStringBuilder.append("WHERE id=? ");
			localSQLiteDatabase.execSQL(localStringBuilder.toString(), arrayOfObject);
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
	}

	/**
	 * createtime is always the current time here; the mark's own timestamp is ignored. Column
	 * binding matches replaceReadMarks.
	 */
	public void insertReadMark(String paramString, ReadMark paramReadMark) {
		SQLiteDatabase localSQLiteDatabase = openWritable();
		if (localSQLiteDatabase == null)
			return;
		try {
			StringBuilder localStringBuilder = new StringBuilder();
			Object[] arrayOfObject = new Object[12];
			arrayOfObject[0] = paramReadMark.getBookId();
			arrayOfObject[1] = paramString;
			arrayOfObject[2] = paramReadMark.getBookTitle();
			arrayOfObject[3] = paramReadMark.getExcerpt();
			arrayOfObject[4] = paramReadMark.getRemark();
			arrayOfObject[5] = paramReadMark.getStartOffset();
			arrayOfObject[6] = paramReadMark.getEndOffset();
			arrayOfObject[7] = paramReadMark.getStyle();
			arrayOfObject[8] = paramReadMark.getWordCount();
			arrayOfObject[9] = paramReadMark.getProgress();
			arrayOfObject[10] = paramReadMark.getPageIndex();
			arrayOfObject[11] = Long.valueOf(System.currentTimeMillis());
			localStringBuilder.setLength(0);
			localStringBuilder
					.append("INSERT INTO readmark (type, id, markId, description, comment, ");
			localStringBuilder
					.append("startfirstposition, startsecondposition, endfirstposition, endsecondposition, ");
			localStringBuilder.append("rateposition, drawtype, createtime) ");
			localStringBuilder.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			localSQLiteDatabase.execSQL(localStringBuilder.toString(), arrayOfObject);
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
	}

	/**
	 * paramString must not be null, because equalsIgnoreCase is called on it.
	 */
	protected void appendSortOrder(StringBuilder paramStringBuilder, String paramString) {
		if (paramString.equalsIgnoreCase("sort_by_author")) {
			paramStringBuilder.append("ORDER BY creator_order ASC ");
		} else if (paramString.equalsIgnoreCase("sort_by_author_reverse")) {
			paramStringBuilder.append("ORDER BY creator_order DESC ");
		} else if (paramString.equalsIgnoreCase("sort_by_title")) {
			paramStringBuilder.append("ORDER BY title_order ASC ");
		} else if (paramString.equalsIgnoreCase("sort_by_title_reverse")) {
			paramStringBuilder.append("ORDER BY title_order DESC ");
		} else if (paramString.equalsIgnoreCase("sort_by_loadtime")) {
			paramStringBuilder.append("ORDER BY loadtime ASC ");
		} else if (paramString.equalsIgnoreCase("sort_by_loadtime_reverse")) {
			paramStringBuilder.append("ORDER BY loadtime DESC ");
		} else if (paramString.equalsIgnoreCase("sort_by_lastread")) {
			paramStringBuilder.append("ORDER BY lastread ASC ");
		} else if (paramString.equalsIgnoreCase("sort_by_lastread_reverse")) {
			paramStringBuilder.append("ORDER BY lastread DESC ");
		} else {
			// The default order puts never-read books (lastread 0 or less, prefix '1', by
			// loadtime) before read ones (prefix '0', by lastread), newest first. The values
			// compare as text: lastread 500 gives '0500' and loadtime 300 gives '1300', so under
			// DESC '1300' comes first. Within one prefix the order is numeric only while the
			// values have the same number of digits.
			paramStringBuilder.append("ORDER BY CASE WHEN lastread>0 THEN '0'||lastread ");
			paramStringBuilder.append("ELSE '1'||loadtime END DESC ");
		}
	}

	/**
	 * Lists location 1 books that have a download row. The download state is returned as ratio and
	 * the percentage done as extra.
	 */
	public BookContent getDownloadingBooks(String paramString) {
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder
				.append("SELECT b.id, b.name, b.title, b.image, b.creator text1, b.description text2, d.state ratio, ");
		// Integer percentage: downloadsize 512 of wholesize 2048 gives 25. A wholesize of 0 or
		// less yields 0 instead of dividing.
		localStringBuilder
				.append("CASE WHEN d.wholesize>0 THEN (d.downloadsize * 100 / d.wholesize) ELSE 0 END extra ");
		localStringBuilder.append("FROM booklib b, download d ");
		localStringBuilder.append("WHERE b.id = d.id and b.location = 1 ");
		appendSortOrder(localStringBuilder, paramString);
		String str = localStringBuilder.toString();
		return queryResult(str, (String[]) null, 101, infoCreator, infoDescription);
	}

	/**
	 * Looks up a mark by book id, type and markid. Returns the first match, or null.
	 */
	public ReadMark getReadMarkByKey(String paramString1, int paramInt, String paramString2) {
		StringBuilder localStringBuilder = new StringBuilder();
		String[] arrayOfString = new String[2];
		arrayOfString[0] = paramString1;
		arrayOfString[1] = paramString2;
		localStringBuilder
				.append("SELECT uid,type,id,markid,startfirstposition,startsecondposition,endfirstposition,");
		localStringBuilder.append("endsecondposition,rateposition,description,comment,drawtype,createtime ");
		localStringBuilder.append("FROM readmark ");
		localStringBuilder.append(String.format("WHERE id=? AND type=%d AND markid=? ", new Object[] { Integer
				.valueOf(paramInt) }));
		String str = localStringBuilder.toString();
		SQLiteDatabase localSQLiteDatabase = openReadable();
		ReadMark localReadMark = null;
		if (localSQLiteDatabase == null)
			return localReadMark;
		try {
			Cursor localCursor = localSQLiteDatabase.rawQuery(str, arrayOfString);
			if (localCursor.moveToFirst()) {
				localReadMark = new ReadMark();
				localReadMark.setChapterId(localCursor.getInt(0));
				localReadMark.setBookId(localCursor.getInt(1));
				String str2 = localCursor.getString(2);
				localReadMark.setChapterTitle(str2);
				String str3 = localCursor.getString(3);
				localReadMark.setBookTitle(str3);
				int i = localCursor.getInt(4);
				localReadMark.setStartOffset(i);
				int j = localCursor.getInt(5);
				localReadMark.setEndOffset(j);
				int k = localCursor.getInt(6);
				localReadMark.setStyle(k);
				int m = localCursor.getInt(7);
				localReadMark.setWordCount(m);
				float f = localCursor.getFloat(8);
				localReadMark.setProgress(f);
				String str4 = localCursor.getString(9);
				localReadMark.setExcerpt(str4);
				String str5 = localCursor.getString(10);
				localReadMark.setRemark(str5);
				int n = localCursor.getInt(11);
				localReadMark.setPageIndex(n);
				long l = localCursor.getLong(12);
				localReadMark.setTimestamp(l);
			}
			localCursor.close();
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
		return localReadMark;
	}

	/**
	 * Removes location 1 books that have no download row left. Location 0 books are never touched.
	 */
	public void deleteOrphanBooks() {
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append("DELETE FROM booklib WHERE id IN ");
		localStringBuilder.append("(SELECT b.id FROM booklib b ");
		localStringBuilder.append("LEFT JOIN download d ON b.id = d.id ");
		localStringBuilder.append("WHERE b.location = 1 AND d.id is null) ");
		String str = localStringBuilder.toString();
		SQLiteDatabase localSQLiteDatabase = openWritable();
		if (localSQLiteDatabase == null)
			return;
		try {
			localSQLiteDatabase.execSQL(str);
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
	}

	public void deleteReadMark(int paramInt) {
		SQLiteDatabase localSQLiteDatabase = openWritable();
		if (localSQLiteDatabase == null)
			return;
		try {
			Object[] arrayOfObject = new Object[1];
			arrayOfObject[0] = Integer.valueOf(paramInt);
			localSQLiteDatabase.execSQL("DELETE FROM readmark WHERE uid=? ", arrayOfObject);
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
	}

	/**
	 * Replaces all marks of book paramString and type paramInt with the list entries of the same
	 * type. A null list returns before anything is deleted. An empty list deletes every such mark.
	 */
	public void replaceReadMarks(String paramString, int paramInt, List paramList) {
		if (paramList == null)
			return;
		SQLiteDatabase localSQLiteDatabase = openWritable();
		if (localSQLiteDatabase == null)
			return;
		try {
			Object[] arrayOfObject1 = new Object[2];
			arrayOfObject1[0] = paramString;
			arrayOfObject1[1] = Integer.valueOf(paramInt);
			// Statements run outside a transaction. An exception part-way leaves the delete and
			// any inserts made so far in place.
			localSQLiteDatabase.execSQL("DELETE FROM readmark WHERE id=? AND type=? ", arrayOfObject1);
			StringBuilder localStringBuilder = new StringBuilder();
			Iterator localIterator = paramList.iterator();
			while (localIterator.hasNext()) {
				ReadMark localReadMark = (ReadMark) localIterator.next();
				if (localReadMark.getBookId() != paramInt)
					continue;
				Object[] arrayOfObject2 = new Object[12];
				arrayOfObject2[0] = localReadMark.getBookId();
				arrayOfObject2[1] = paramString;
				arrayOfObject2[2] = localReadMark.getBookTitle();
				arrayOfObject2[3] = localReadMark.getExcerpt();
				arrayOfObject2[4] = localReadMark.getRemark();
				arrayOfObject2[5] = localReadMark.getStartOffset();
				arrayOfObject2[6] = localReadMark.getEndOffset();
				arrayOfObject2[7] = localReadMark.getStyle();
				arrayOfObject2[8] = localReadMark.getWordCount();
				arrayOfObject2[9] = localReadMark.getProgress();
				arrayOfObject2[10] = localReadMark.getPageIndex();
				arrayOfObject2[11] = localReadMark.getTimestamp();
				localStringBuilder.setLength(0);
				localStringBuilder.append("INSERT INTO readmark (type, id, markId, description, comment, ");
				localStringBuilder
						.append("startfirstposition, startsecondposition, endfirstposition, endsecondposition, ");
				localStringBuilder.append("rateposition, drawtype, createtime) ");
				localStringBuilder.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
				localSQLiteDatabase.execSQL(localStringBuilder.toString(), arrayOfObject2);
			}
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
	}

	public void updateBookPath(String paramString1, String paramString2) {
		StringBuilder localStringBuilder = new StringBuilder();
		Object[] arrayOfObject = new Object[2];
		arrayOfObject[0] = paramString2;
		arrayOfObject[1] = paramString1;
		localStringBuilder.append("UPDATE booklib SET path = ? WHERE id = ? ");
		String str = localStringBuilder.toString();
		SQLiteDatabase localSQLiteDatabase = openWritable();
		if (localSQLiteDatabase == null)
			return;
		try {
			localSQLiteDatabase.execSQL(str, arrayOfObject);
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
	}

	/**
	 * Returns null when the path is null, the file does not exist or the data cannot be decoded.
	 * Errors here are printed, not sent to CrashReporter.
	 */
	public Bitmap loadBitmap(String paramString) {
		Bitmap localObject = null;
		try {
			File localFile = new File(paramString);
			if ((localFile != null) && (localFile.exists())) {
				FileInputStream localFileInputStream = new FileInputStream(localFile);
				localObject = BitmapFactory.decodeStream(localFileInputStream);
				localFileInputStream.close();
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return localObject;
	}

	/**
	 * Prefers the large thumb and falls back to booklib.image. The LEFT JOINs keep the book even
	 * without a thumb or download row, and extra is then null.
	 */
	public BookContent getBookSummary(String paramString) {
		StringBuilder localStringBuilder = new StringBuilder();
		String[] arrayOfString = new String[1];
		arrayOfString[0] = paramString;
		localStringBuilder.append("SELECT b.id, b.name, b.title, ");
		localStringBuilder
				.append("CASE WHEN t.large is null THEN b.image ELSE t.large END image, ");
		localStringBuilder
				.append("b.creator text1, b.description text2, b.ratio, d.state extra ");
		localStringBuilder
				.append("FROM booklib b LEFT JOIN thumb t ON b.id=t.id LEFT JOIN download d ON b.id=d.id ");
		localStringBuilder.append("WHERE b.id = ? ");
		String str = localStringBuilder.toString();
		return queryResult(str, arrayOfString, 6, infoCreator, infoDescription);
	}

	/**
	 * Returns null when no row has this id. Positions 0 to 16 mirror insertBook's binding order,
	 * which is why the column names and field names differ.
	 */
	public BookInfo2 getBookById(String paramString) {
		StringBuilder localStringBuilder = new StringBuilder();
		String[] arrayOfString = new String[1];
		arrayOfString[0] = paramString;
		localStringBuilder
				.append("SELECT id, name, title, path, time, creator, description, image, ");
		localStringBuilder
				.append("ratio, type, location, lastread, lastmodified, lastfirstposition, ");
		localStringBuilder.append("lastsecondposition, lastrate, loadtime ");
		localStringBuilder.append("FROM booklib WHERE id = ? ");
		String str = localStringBuilder.toString();
		SQLiteDatabase localSQLiteDatabase = openReadable();
		BookInfo2 localBookInfo2 = null;
		if (localSQLiteDatabase == null)
			return localBookInfo2;
		try {
			Cursor localCursor = localSQLiteDatabase.rawQuery(str, arrayOfString);
			if (localCursor.moveToFirst()) {
				localBookInfo2 = new BookInfo2();
				String str1 = localCursor.getString(0);
				localBookInfo2.bookId = str1;
				String str2 = localCursor.getString(1);
				localBookInfo2.title = str2;
				String str3 = localCursor.getString(2);
				localBookInfo2.sortTitle = str3;
				String str4 = localCursor.getString(3);
				localBookInfo2.filePath = str4;
				long l1 = localCursor.getLong(4);
				localBookInfo2.size = l1;
				String str5 = localCursor.getString(5);
				localBookInfo2.author = str5;
				String str6 = localCursor.getString(6);
				localBookInfo2.coAuthor = str6;
				String str7 = localCursor.getString(7);
				localBookInfo2.cover = str7;
				int i = localCursor.getInt(8);
				localBookInfo2.pageCount = i;
				int j = localCursor.getInt(9);
				localBookInfo2.hasPrefix = j;
				int k = localCursor.getInt(10);
				localBookInfo2.status = k;
				long l2 = localCursor.getLong(11);
				localBookInfo2.modifiedTime = l2;
				long l3 = localCursor.getLong(12);
				localBookInfo2.addedTime = l3;
				int m = localCursor.getInt(13);
				localBookInfo2.fileType = m;
				int n = localCursor.getInt(14);
				localBookInfo2.readCount = n;
				float f = localCursor.getFloat(15);
				localBookInfo2.progress = f;
				long l4 = localCursor.getLong(16);
				localBookInfo2.lastReadTime = l4;
			}
			localCursor.close();
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
		return localBookInfo2;
	}

	// Returns true when no book with the given id is stored
	public boolean hasBook(String paramString) {
		// Stays false when the database cannot be opened or the query throws.
		boolean result = false;
		StringBuilder localStringBuilder = new StringBuilder();
		String[] arrayOfString = new String[1];
		arrayOfString[0] = paramString;
		localStringBuilder
				.append("SELECT id, name, title, path, time, creator, description, image, ");
		localStringBuilder
				.append("ratio, type, location, lastread, lastmodified, lastfirstposition, ");
		localStringBuilder.append("lastsecondposition, lastrate, loadtime ");
		localStringBuilder.append("FROM booklib WHERE id = ? ");
		String str = localStringBuilder.toString();
		SQLiteDatabase localSQLiteDatabase = openReadable();
		if (localSQLiteDatabase == null)
			return result;
		try {
			Cursor localCursor = localSQLiteDatabase.rawQuery(str, arrayOfString);
			if (localCursor != null && localCursor.moveToFirst()) {
				result = false;
			} else {
				result = true;
			}
			localCursor.close();
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
		return result;
	}

	/**
	 * Returns the first book with this exact path, or null.
	 */
	public BookInfo2 getBookByPath(String paramString) {
		StringBuilder localStringBuilder = new StringBuilder();
		String[] arrayOfString = new String[1];
		arrayOfString[0] = paramString;
		localStringBuilder
				.append("SELECT id, name, title, creator, description, path, image ");
		localStringBuilder.append("FROM booklib WHERE path = ? ");
		String str = localStringBuilder.toString();
		SQLiteDatabase localSQLiteDatabase = openReadable();
		BookInfo2 localBookInfo2 = null;
		if (localSQLiteDatabase == null)
			return localBookInfo2;
		try {
			Cursor localCursor = localSQLiteDatabase.rawQuery(str, arrayOfString);
			if (localCursor == null) {
				localSQLiteDatabase.close();
				return null;
			}
			if (localCursor.moveToFirst()) {
				localBookInfo2 = new BookInfo2();
				fillBook(localBookInfo2, localCursor);
			}
			localCursor.close();
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
		return localBookInfo2;
	}

	/**
	 * Deletes the book from all four tables in one transaction. Returns true only when every
	 * delete ran; on any exception the transaction ends without being marked successful, so
	 * nothing is removed.
	 */
	public boolean deleteBook(String paramString) {
		boolean bool = false;
		SQLiteDatabase localSQLiteDatabase = openWritable();
		if (localSQLiteDatabase == null)
			return bool;
		try {
			localSQLiteDatabase.beginTransaction();
			Object[] arrayOfObject = new Object[1];
			arrayOfObject[0] = paramString;
			localSQLiteDatabase.execSQL("DELETE FROM booklib WHERE id = ? ", arrayOfObject);
			localSQLiteDatabase.execSQL("DELETE FROM thumb WHERE id = ? ", arrayOfObject);
			localSQLiteDatabase.execSQL("DELETE FROM download WHERE id = ? ", arrayOfObject);
			localSQLiteDatabase.execSQL("DELETE FROM readmark WHERE id = ? ", arrayOfObject);
			localSQLiteDatabase.setTransactionSuccessful();
			bool = true;
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.endTransaction();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
		return bool;
	}

	/**
	 * Removes the booklib row only when the book is at location 1. The download row goes only if
	 * no booklib row remains, so a location 0 book keeps both rows.
	 */
	public void removeLocalBook(String paramString) {
		SQLiteDatabase localSQLiteDatabase = openWritable();
		if (localSQLiteDatabase == null)
			return;
		try {
			Object[] arrayOfObject1 = new Object[1];
			arrayOfObject1[0] = paramString;
			Object[] arrayOfObject2 = new Object[2];
			arrayOfObject2[0] = paramString;
			arrayOfObject2[1] = paramString;
			// This must run before the download delete, because NOT EXISTS looks at booklib after
			// this statement.
			localSQLiteDatabase.execSQL("DELETE FROM booklib WHERE id=? AND location=1 ", arrayOfObject1);
			localSQLiteDatabase
					.execSQL(
							"DELETE FROM download WHERE id=? AND NOT EXISTS (select id from booklib where id=?) ",
							arrayOfObject2);
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
	}

	/**
	 * Returns the stored location, or -1 when there is no such book, the database cannot be opened
	 * or the query fails.
	 */
	public int getBookLocation(String paramString) {
		int i = -1;
		StringBuilder localStringBuilder = new StringBuilder();
		String[] arrayOfString = new String[1];
		arrayOfString[0] = paramString;
		localStringBuilder.append("SELECT location FROM booklib WHERE id = ? ");
		String str = localStringBuilder.toString();
		SQLiteDatabase localSQLiteDatabase = openReadable();
		if (localSQLiteDatabase == null)
			return i;
		try {
			Cursor localCursor = localSQLiteDatabase.rawQuery(str, arrayOfString);
			if (localCursor.moveToFirst())
				i = localCursor.getInt(0);
			localCursor.close();
		} catch (Exception localException) {
			new CrashReporter().reportException(localException);
		} finally {
			try {
				localSQLiteDatabase.close();
			} catch (Exception localException) {
				new CrashReporter().reportException(localException);
			}
		}
		return i;
	}
}
