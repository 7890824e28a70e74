/*
 * Fills the library table through BookDao with four books and checks queryBookPage's sort orders,
 * paging and stretching to a selected book, then searchBooks by column. Results come back as a
 * BookContent whose first chapter entry holds the books. ids collects each entry's getName, which
 * the assertions compare with the inserted ids. Book d is stored at location 1 and never appears
 * in any page or search.
 */
package com.lorraro.wefound.ebook.dal;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.entity.BookInfo2;
import com.lorraro.wefound.model.BookContent;
import com.lorraro.wefound.model.ChapterEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import start.Phone;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** The library's queries: sort orders on the app's pinyin keys, pages, and the search column. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class BookDaoTest {
	@Test
	public void sortsPagesAndSearchesLibraryBooks() throws Exception {
		Phone phone = Phone.boot();
		BookDao dao = new BookDao(phone.app);
		// Unicode order differs from pinyin order for titles (北 春 阿) and authors (张 李 王).
		insert(dao, "c", "春天", "王五", 200, 500, 0);
		insert(dao, "a", "阿里", "张三", 100, 0, 0);
		insert(dao, "d", "大海", "李四", 400, 0, 1);
		insert(dao, "b", "北方", "李四", 300, 0, 0);

		// The sort dialog's values, in order: default (unread newest first, then by last read),
		// title, author, time added and last read, newest first.
		String[] sorts = phone.app.getResources().getStringArray(R.array.single_choice_dialog_items_sorttype_value);
		// Default order: a and b have read time 0 and come first, newest added first (b at 300,
		// then a at 100), followed by c with read time 500.
		assertEquals(asList("b", "a", "c"), ids(dao.queryBookPage(sorts[0], 0, 30, null)));
		assertEquals(asList("a", "b", "c"), ids(dao.queryBookPage(sorts[1], 0, 30, null)));
		// Pinyin order of the authors, li (b), wang (c), zhang (a), gives b, c, a.
		assertEquals(asList("b", "c", "a"), ids(dao.queryBookPage(sorts[2], 0, 30, null)));
		// Newest added first: b 300, c 200, a 100.
		assertEquals(asList("b", "c", "a"), ids(dao.queryBookPage(sorts[3], 0, 30, null)));
		// c is the only book read (500), so it leads the last-read order.
		assertEquals("c", ids(dao.queryBookPage(sorts[4], 0, 30, null)).get(0));
		assertEquals(asList("c", "b", "a"), ids(dao.queryBookPage("sort_by_title_reverse", 0, 30, null)));

		// Pages of 2: the second holds the rest; the entry's end position is the book count.
		BookContent first = dao.queryBookPage("sort_by_title", 0, 2, null);
		assertEquals(asList("a", "b"), ids(first));
		// The end position 3 counts all three visible books, not just the 2 on this page.
		assertEquals(3, ((ChapterEntry) first.getChapters().get(0)).getEndPosition());
		assertEquals(asList("c"), ids(dao.queryBookPage("sort_by_title", 2, 2, null)));
		// A selected book beyond the page stretches the page to include it.
		assertEquals(asList("a", "b", "c"), ids(dao.queryBookPage("sort_by_title", 0, 1, "c")));

		// The search range is the column searched; location 1 books are never found.
		assertEquals(asList("b"), ids(dao.searchBooks("北", "title")));
		// d shares the author 李四 but sits at location 1, so only b is found.
		assertEquals(asList("b"), ids(dao.searchBooks("李", "creator")));
		// The title character does not occur in the creator column.
		assertEquals(asList(), ids(dao.searchBooks("北", "creator")));
		assertEquals(asList(), ids(dao.searchBooks("", "title")));
		phone.shutdown();
	}

	private static void insert(BookDao dao, String id, String title, String author, long added, long read, int location) {
		BookInfo2 book = new BookInfo2();
		book.bookId = id;
		book.title = title;
		book.sortTitle = title;
		book.author = author;
		book.filePath = "/books/" + id + ".txt";
		// The added argument is stored in lastReadTime and the read argument in modifiedTime. The
		// expected sort orders above depend on this mapping.
		book.lastReadTime = added;
		book.modifiedTime = read;
		book.status = location;
		dao.insertBook(book);
	}

	private static List<String> ids(BookContent content) {
		List<String> ids = new ArrayList<String>();
		List books = ((ChapterEntry) content.getChapters().get(0)).getEntries();
		// A null entry list yields an empty id list rather than an exception.
		for (int i = 0; books != null && i < books.size(); i++)
			ids.add(((com.lorraro.wefound.model.BookInfo2) books.get(i)).getName());
		return ids;
	}
}
