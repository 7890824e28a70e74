/*
 * Feeds small XML documents through XmlFeedParser and checks how each element and attribute lands
 * on the model beans. feed prepends an XML declaration and wraps the text as UTF-8 bytes, so each
 * test writes only the body. parsePage, parseResponse and parseItemList are each checked on their
 * own root element. The last test shows which inputs raise FeedParseException.
 */
package com.lorraro.wefound.api;

import com.lorraro.wefound.model.BookContent;
import com.lorraro.wefound.model.BookGroup;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.model.ChapterEntry;
import com.lorraro.wefound.model.ContentItem;
import com.lorraro.wefound.model.IndexedInfo;
import com.lorraro.wefound.model.NoteItem;
import com.lorraro.wefound.model.NumberItem;
import com.lorraro.wefound.model.ReferenceItem;
import com.lorraro.wefound.model.Section;
import com.lorraro.wefound.model.TextItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/** The feed the store sends, element by element, as XmlFeedParser maps it onto the app's beans. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class XmlFeedParserTest {
	static XmlFeedParser feed(String xml) {
		// Null is passed on as a null stream so that the parser's handling of no input can be
		// tested.
		return new XmlFeedParser(xml == null ? null
				: new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void pageBlocksItemsAndButtons() throws Exception {
		// Element names match regardless of case: PAGE, Block and Item are read the same as page,
		// block and item.
		BookContent page = feed("<PAGE result=\"3\" show_info=\"x\">"
				+ "<block type=\"2\" num=\"9\" title=\"首页\" href=\"h\" id=\"b1\"><item id=\"a\" title=\"A\"><text value=\"1\"/></item></block>"
				+ "<Block type=\"6\" num=\"9\" totalnum=\"40\" title=\"详情\">"
				+ "<Item id=\"star\" title=\"星空札记\" href=\"http://s/book\" link=\"http://s/order\" name=\"xk\" time=\"t\" type=\"science\""
				+ " fcode=\"F\" feename=\"3.00元\" appid=\"P\" appkey=\"K\" downcount=\"12\">"
				+ "<img src=\"http://s/c.png\" href=\"i\"/><text name=\"作者\" value=\"陈明\" href=\"u\"/><ratio value=\"4\"/></Item>"
				+ "<item id=\"b\" title=\"B\"><text value=\"2\"/></item></Block>"
				+ "<button show=\"1\" type=\"1\" href=\"http://s/dl\" name=\"下载\"/>"
				+ "<button show=\"0\" type=\"4\" href=\"2\" name=\"更多\"><arg name=\"n\" value=\"v\"/></button></PAGE>").parsePage();
		// result 3 is stored as 1, so the id says only whether the request failed, not which code
		// it returned.
		assertEquals(1, page.getId()); // any result but 0 is a failure
		List<?> blocks = page.getChapters(); // the parser keeps every block; the loader keeps the last
		assertEquals(2, blocks.size());
		ChapterEntry block = (ChapterEntry) blocks.get(1);
		assertEquals(6, block.getLevel());
		// The second block declares num 9 but holds two items, so its start is 2, while its end
		// comes from totalnum 40.
		assertEquals(2, block.getStartPosition()); // the items read, not num
		assertEquals(40, block.getEndPosition());
		assertEquals("详情", block.getPath());
		assertEquals(1, ((ChapterEntry) blocks.get(0)).getEndPosition()); // no totalnum: the items read

		BookInfo2 item = (BookInfo2) block.getEntries().get(0);
		assertEquals("星空札记", item.getDescription()); // title
		assertEquals("http://s/book", item.getTitle()); // href: the page the item opens
		assertEquals("http://s/order", item.getPath()); // link
		assertEquals("star", item.getName()); // id: the key
		assertEquals("xk", item.getSortName());
		assertEquals("science", item.getAuthor()); // type
		assertEquals("F", item.getCreator()); // fcode
		assertEquals("P", item.getPublisher());
		assertEquals("K", item.getLanguage());
		// The fee and the download count come back with a label in front of them.
		assertEquals("价格: 3.00元", item.getDate());
		assertEquals("下载量: 12", item.getType());
		List<?> parts = item.getItems();
		// Parts keep document order: img becomes a TextItem keyed by its src, text a ReferenceItem
		// labelled by its name, and ratio a NumberItem.
		assertEquals("http://s/c.png", ((TextItem) parts.get(0)).getKey());
		assertEquals("作者", ((ReferenceItem) parts.get(1)).getLabel());
		assertEquals("陈明", ((ReferenceItem) parts.get(1)).getValue());
		assertEquals("4", ((NumberItem) parts.get(2)).getValue());
		assertEquals("", ((BookInfo2) block.getEntries().get(1)).getDate()); // no fcode: not priced

		// Buttons are split by show, with the button's type becoming the section's level and its
		// href the section's content.
		Section download = (Section) page.getHighlights().get(0); // show=1: a toolbar button
		assertTrue(download.isLeaf());
		assertEquals(1, download.getLevel());
		assertEquals("http://s/dl", download.getContent());
		assertEquals("下载", download.getTitle());
		Section more = (Section) page.getNotes().get(0); // otherwise a menu note
		assertFalse(more.isLeaf());
		assertEquals(4, more.getLevel());
		assertEquals("2", more.getContent());
		// A button with arg children holds a NoteItem as its value.
		assertTrue(more.peekValue() instanceof NoteItem);
	}

	/** A parsed item's parts by type and occurrence, and the text a tap on it passes on (title, name, else its first text). */
	@Test
	public void itemPartsByTypeAndTheTextATapPassesOn() throws Exception {
		List<?> items = ((ChapterEntry) feed("<page result=\"0\"><block type=\"4\">"
				+ "<item id=\"a\"><img src=\"c\"/><text value=\"陈明\"/><text value=\"李华\"/><ratio value=\"4\"/></item>"
				+ "<item id=\"b\"/></block></page>").parsePage().getChapters().get(0)).getEntries();
		BookInfo2 book = (BookInfo2) items.get(0);
		// findItem counts occurrences of one part type from 0, so index 1 is the second text and
		// index 2 is past the end, giving null.
		assertEquals("李华", ((ReferenceItem) book.findItem(ContentItem.REFERENCE_ITEM, 1)).getValue());
		assertNull(book.findItem(ContentItem.REFERENCE_ITEM, 2));
		// With no title or name, the tap text falls back to the value of the first text part.
		assertEquals("陈明", book.getDescriptionOrItem());
		BookInfo2 bare = (BookInfo2) items.get(1); // no title, name or parts
		assertNull(bare.findItem(ContentItem.REFERENCE_ITEM, 0));
		assertNull(bare.getDescriptionOrItem());
	}

	@Test
	public void responsesAndItemLists() throws Exception {
		assertEquals(0, feed("<response result=\"0\" show_info=\"ok\"/>").parseResponse().getId());
		assertEquals(1, feed("<response result=\"-2\"/>").parseResponse().getId());
		// A result that is not a number is read as 0, the success value, not as a failure.
		assertEquals(0, feed("<response result=\"x\"/>").parseResponse().getId()); // unreadable result counts as 0
		// parseResponse returns null rather than throwing when the root is not response.
		assertNull(feed("<page result=\"0\"/>").parseResponse());

		// title, href and name are copied straight onto IndexedInfo, and updateType becomes its
		// index.
		BookGroup list = feed("<item title=\"early\"/><response result=\"0\"><item title=\"1.2\" link=\"l\" href=\"http://u/a.apk\""
				+ " id=\"1.2\" name=\"wefound-1.2\" updateType=\"1\"/></response>").parseItemList();
		assertEquals(1, list.getBooks().size()); // items before <response> are dropped
		IndexedInfo update = (IndexedInfo) list.getBooks().get(0);
		assertEquals("1.2", update.getTitle());
		assertEquals("http://u/a.apk", update.getHref());
		assertEquals("wefound-1.2", update.getName());
		assertEquals(1, update.getIndex()); // updateType
	}

	@Test
	public void brokenFeedsFail() {
		// Each input must throw: no stream, a block before the page root, tags closed out of
		// order, and text that is not XML.
		for (String xml : new String[] { null, "<block type=\"2\"><item id=\"a\"/></block><page result=\"0\"/>",
				"<page result=\"0\"><block type=\"2\"></page></block>", "not xml" }) {
			try {
				feed(xml).parsePage();
				fail("parsed: " + xml);
			} catch (FeedParseException expected) {
			}
		}
	}
}
