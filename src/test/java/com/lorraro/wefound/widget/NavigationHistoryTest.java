/*
 * Checks NavigationHistory's stack rules. Pop on an empty history gives null, mode 1 pushes, mode
 * 2 replaces the top and mode 3 is ignored. Pops come newest first, and setKey keeps the pages for
 * the same key in any case but clears them for another key.
 */
package com.lorraro.wefound.widget;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The page history a web page walks back through: mode 1 pushes, mode 2 replaces, a new key starts over. */
public class NavigationHistoryTest {
	@Test
	public void pushReplaceAndRekey() {
		NavigationHistory history = new NavigationHistory();
		assertNull(history.pop());
		history.setKey("page_web");
		history.push("http://s/cat", "寓言故事", 1); // a page opened by id
		history.push("http://s/cat&sort=author", "寓言故事", 2); // reloaded in place: replaces it
		history.push("http://s/book", "狐狸与灯笼", 1);
		history.push("ignored", "", 3);
		// Two entries remain: the first push was replaced, and the mode 3 push was dropped.
		assertEquals(2, history.size());
		assertEquals("狐狸与灯笼", history.pop().getPageName());
		assertEquals("http://s/cat&sort=author", history.pop().getPageId());

		history.push("a", "A", 1);
		history.setKey("PAGE_WEB"); // the same key, whatever its case, keeps the pages
		assertEquals(1, history.size());
		history.setKey("page_web_bookread"); // another key starts a new history
		assertEquals(0, history.size());
	}
}
