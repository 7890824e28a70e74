/*
 * Tests DaoReadMarkStore, the reader's mark storage over BookDao, and select-all on two list
 * adapters. A store does nothing until bindBook ties it to a book id, and nothing again after
 * clear. mark builds a mark from a type, an engine id and two position values. positions prints
 * what getStartOffset and getEndOffset return, which for these marks are those two values, to
 * check order.
 */
package com.lorraro.wefound.reading.widget;

import android.app.Activity;

import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.ebook.entity.BookInfo2;
import com.lorraro.wefound.reading.ReadMark;
import com.lorraro.wefound.widget.ItemListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.List;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** How the reader keeps its marks: bookmarks by page range, highlights replaced whole, note ids matched by start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class DaoReadMarkStoreTest {
	static ReadMark mark(int type, String id, int block, int offset) {
		return new ReadMark(type, "摘" + block + "." + offset, "", id, block, offset, 0, 0, 0.5f, 1L);
	}

	static String positions(List marks) {
		StringBuilder sb = new StringBuilder();
		for (Object o : marks)
			sb.append(((ReadMark) o).getStartOffset()).append('.').append(((ReadMark) o).getEndOffset()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void marksAreStoredPerBookAndType() throws Exception {
		Phone phone = Phone.boot();
		BookDao dao = new BookDao(phone.app);
		BookInfo2 book = new BookInfo2(null, "/books/a.txt", "x");
		dao.insertBook(book);
		DaoReadMarkStore store = new DaoReadMarkStore();
		assertFalse(store.saveMark(mark(1, "", 0, 0))); // nothing before the book is bound
		assertNull(store.loadMarks(1, "sort_by_position"));

		store.bindBook(phone.app, book.bookId);
		// Added out of order; loading sorted by position must return them by the first value, then
		// the second.
		for (int[] at : new int[][] { { 4, 30 }, { 2, 10 }, { 3, 0 }, { 4, 5 }, { 2, 8 } })
			assertTrue(store.saveMark(mark(1, "", at[0], at[1])));
		store.saveMark(mark(3, "7", 2, 12));
		assertEquals("2.8 2.10 3.0 4.5 4.30", positions(store.loadMarks(1, "sort_by_position")));
		assertNull(store.loadMarks(3, "sort_by_position")); // only bookmarks are loaded for pages

		// un-marking a page deletes the bookmarks starting from its start up to the next page's start
		store.deleteMarksAt(1, 2, 10, 4, 5);
		assertEquals("2.8 4.5 4.30", positions(store.loadMarks(1, "sort_by_position")));
		// The type 3 note at 2.12 lies inside that range but survives, because only type 1 was
		// deleted.
		assertEquals(1, dao.getReadMarks(book.bookId, 3, null).size());

		// highlights are replaced by the engine's list; notes get the engine's id and end by their start
		store.saveMarks(2, Arrays.asList(mark(2, "1", 1, 1), mark(2, "2", 5, 0)));
		// The second save replaces the first list entirely, leaving only 6.6.
		store.saveMarks(2, Arrays.asList(mark(2, "3", 6, 6)));
		assertEquals("6.6", positions(dao.getReadMarks(book.bookId, 2, null)));
		ReadMark engineNote = mark(3, "9", 2, 12);
		engineNote.setStyle(5);
		// The engine's note has id 9 and style 5; found by that id, the stored note keeps the
		// style and excerpt.
		store.replaceMarks(3, Arrays.asList(engineNote));
		ReadMark note = store.findMarkByBook(3, "9");
		assertEquals(5, note.getStyle());
		assertEquals("摘2.12", note.getExcerpt());

		// Deletion uses the stored uid, not the engine id.
		store.deleteMark(3, note.getUid());
		assertNull(store.findMarkByBook(3, "9"));
		store.clear();
		// After clear the store is unbound again and refuses saves.
		assertFalse(store.saveMark(mark(1, "", 0, 0)));
		phone.shutdown();
	}

	/** Select-all before any marks, or any list rows, are loaded checks nothing. */
	@Test
	public void selectAllWithNothingLoadedChecksNothing() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		ReadMarkAdapter2 marks = new ReadMarkAdapter2(activity);
		// Both adapters must handle select-all with no data loaded and report zero checked.
		marks.checkAll();
		assertEquals(0, marks.checkedCount());
		ItemListAdapter rows = new ItemListAdapter(activity);
		rows.checkAll();
		assertEquals(0, rows.checkedCount());
	}
}
