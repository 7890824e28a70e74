/*
 * Reads XML feed responses from one input stream into model objects with an XmlPull parser. Each
 * public parse method walks the document once, creates its root object at a response or page start
 * tag, and hands nested item, block and button elements to protected readers that consume tokens
 * up to their own end tag. Failures at the root level become FeedParseException, while errors
 * inside the nested readers are printed and swallowed. Each parse method reads the stream through
 * to its end.
 */
package com.lorraro.wefound.api;

import com.lorraro.wefound.model.BookContent;
import com.lorraro.wefound.model.BookGroup;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.model.ChapterEntry;
import com.lorraro.wefound.model.IndexedInfo;
import com.lorraro.wefound.model.NoteItem;
import com.lorraro.wefound.model.NumberItem;
import com.lorraro.wefound.model.ReferenceItem;
import com.lorraro.wefound.model.Section;
import com.lorraro.wefound.model.SourceInfo;
import com.lorraro.wefound.model.TextItem;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlFeedParser {

	/**
	 * Stream read by the parse methods; a null stream makes checkInput throw, which the parse
	 * methods turn into FeedParseException.
	 */
	protected InputStream	input		= null;

	/**
	 * Element names are matched ignoring case, while attribute names are looked up exactly as
	 * written.
	 */
	protected final String	tagResponse	= "response";
	protected final String	tagPage		= "page";
	protected final String	tagBlock	= "block";
	protected final String	tagItem		= "item";
	protected final String	tagText		= "text";
	protected final String	tagImg		= "img";
	protected final String	tagRatio	= "ratio";
	protected final String	tagButton	= "button";
	protected final String	tagArg		= "arg";
	protected final String	tagType		= "type";
	protected final String	tagResult	= "result";
	protected final String	tagShowInfo	= "show_info";
	protected final String	tagHref		= "href";
	protected final String	tagLink		= "link";
	protected final String	tagTitle	= "title";
	protected final String	tagSelected	= "selected";
	protected final String	tagNum		= "num";
	protected final String	tagTotalNum	= "totalnum";
	protected final String	tagId		= "id";
	protected final String	tagValue	= "value";
	protected final String	tagSrc		= "src";
	protected final String	tagShow		= "show";
	protected final String	tagName		= "name";
	protected final String	tagTime		= "time";
	protected final String	tagUpdateType	= "updateType";
	protected final String	tagFcode	= "fcode";
	protected final String	tagAppId	= "appid";
	protected final String	tagAppKey	= "appkey";
	protected final String	tagFeeName	= "feename";
	protected final String	tagDownCount = "downcount";


	public XmlFeedParser(InputStream source) {
		input = source;
	}

	/**
	 * Returns 0 when the attribute is missing, empty or not an integer; for example selected="abc"
	 * prints a NumberFormatException stack trace and yields 0, so callers cannot tell a real 0
	 * from a bad value.
	 */
	protected int getIntAttribute(XmlPullParser parser, String key) {
		int number = 0;
		try {
			String value = parser.getAttributeValue(null, key);
			if (value != null && !value.equals(""))
				number = Integer.parseInt(value);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return number;
	}

	public SourceInfo parseResponse() throws FeedParseException {
		SourceInfo info = null;

		try {
			checkInput();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// A null encoding lets the parser detect the encoding from the stream itself.
			parser.setInput(input, null);

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// If several response elements appear, each replaces info, so the last one
					// wins.
					if (parser.getName().equalsIgnoreCase(tagResponse)) {
						info = new SourceInfo();
						readResponseHeader(parser, info);
					}
					break;
				case XmlPullParser.END_TAG:
					parser.getName().equalsIgnoreCase(tagResponse);
					break;
				}
				// nextToken also reports text, comments and other tokens, which the switch
				// ignores.
				eventType = parser.nextToken();
			}
		}
		catch (Exception e) {
			// Any failure, including a null stream from checkInput, becomes a FeedParseException
			// with no message or cause.
			throw new FeedParseException();
		}
		// Null when the document had no response element.
		return info;
	}

	/**
	 * Called with the parser on an item start tag; fills the node from its attributes, then
	 * consumes tokens until the first item end tag or document end, so it returns with the parser
	 * on that end tag. Nested img, text and ratio elements each become one child item in document
	 * order; other elements are skipped.
	 */
	protected void readItem(XmlPullParser parser, IndexedInfo node) {
		boolean finished = false;
		try {
			node.setTitle(parser.getAttributeValue(null, tagTitle));
			node.setPath(parser.getAttributeValue(null, tagLink));
			node.setHref(parser.getAttributeValue(null, tagHref));
			node.setId(parser.getAttributeValue(null, tagId));
			node.setName(parser.getAttributeValue(null, tagName));
			// The cover URL is taken from the time attribute, and the index below from updateType,
			// so a missing updateType gives index 0.
			node.setCoverUrl(parser.getAttributeValue(null, tagTime));
			// Any positive selected value marks the node loaded; a missing, zero or negative value
			// leaves it unloaded.
			node.setLoaded(getIntAttribute(parser, tagSelected) > 0);
			node.setIndex(getIntAttribute(parser, tagUpdateType));

			int eventType = 0;
			while (!finished) {
				eventType = parser.nextToken();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String elementName = parser.getName();
					if (elementName.equalsIgnoreCase(tagImg)) {
						TextItem item = new TextItem();
						String value = parser.getAttributeValue(null, tagSrc);
						item.setKey(value);
						value = parser.getAttributeValue(null, tagHref);
						item.setValue(value);
						node.addItem(item);
					}
					else if (elementName.equalsIgnoreCase(tagText)) {
						ReferenceItem item = new ReferenceItem();
						String value = parser.getAttributeValue(null, tagName);
						item.setLabel(value);
						value = parser.getAttributeValue(null, tagValue);
						item.setValue(value);
						value = parser.getAttributeValue(null, tagHref);
						item.setUrl(value);
						node.addItem(item);
					}
					else if (elementName.equalsIgnoreCase(tagRatio)) {
						NumberItem item = new NumberItem();
						String value = parser.getAttributeValue(null, tagValue);
						item.setValue(value);
						node.addItem(item);
					}
					break;
				case XmlPullParser.END_TAG:
					// Only an item end tag stops the loop; the end tags of nested img, text or
					// ratio elements do not.
					finished = parser.getName().equalsIgnoreCase(tagItem);
					break;
				case XmlPullParser.END_DOCUMENT:
					finished = true;
					break;
				}
			}
		}
		catch (XmlPullParserException xe) {
			xe.printStackTrace();
		}
		catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	/**
	 * Only a nonzero result maps the id to 1; a missing or unparsable result reads as 0 and gives
	 * 0. show_info is stored as the source.
	 */
	protected void readResponseHeader(XmlPullParser parser, SourceInfo info) {
		if (getIntAttribute(parser, tagResult) == 0) {
			info.setId(0);
		} else {
			info.setId(1);
		}

		String value = parser.getAttributeValue(null, tagShowInfo);
		info.setSource(value);
	}

	/**
	 * Same token walk as readItem, but into a BookInfo2 with a different attribute mapping; for
	 * example title goes to the description and href to the title.
	 */
	protected void readAppItem(XmlPullParser parser, BookInfo2 node) {
		boolean finished = false;
		try {
			node.setDescription(parser.getAttributeValue(null, tagTitle));
			node.setPath(parser.getAttributeValue(null, tagLink));
			node.setTitle(parser.getAttributeValue(null, tagHref));
			node.setName(parser.getAttributeValue(null, tagId));
			node.setSortName(parser.getAttributeValue(null, tagName));
			node.setCoverUrl(parser.getAttributeValue(null, tagTime));

			node.setAuthor(parser.getAttributeValue(null, tagType));
			node.setCreator(parser.getAttributeValue(null, tagFcode));
			node.setPublisher(parser.getAttributeValue(null, tagAppId));
			node.setLanguage(parser.getAttributeValue(null, tagAppKey));
			// The price label is set only when fcode is non-empty; if feename is absent the
			// concatenation yields the label followed by the text null.
			String label = node.getCreator();
			if (label != null && label.length() > 0) {
				label = "价格: " + parser.getAttributeValue(null, tagFeeName);
				node.setDate(label);
			}
			// The download label is set only for a non-empty downcount; downcount 120 gives the
			// label prefix followed by 120.
			label = parser.getAttributeValue(null, tagDownCount);
			if (label != null && label.length() > 0) {
				label = "下载量: " + label;
				node.setType(label);
			}
			boolean loaded = getIntAttribute(parser, tagSelected) > 0;
			node.setLoaded(loaded);
			int eventType = 0;
			while (!finished) {
				eventType = parser.nextToken();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String elementName = parser.getName();
					if (elementName.equalsIgnoreCase(tagImg)) {
						TextItem item = new TextItem();
						String value = parser.getAttributeValue(null, tagSrc);
						item.setKey(value);
						value = parser.getAttributeValue(null, tagHref);
						item.setValue(value);
						node.addItem(item);
					}
					else if (elementName.equalsIgnoreCase(tagText)) {
						// 文字
						ReferenceItem item = new ReferenceItem();
						String value = parser.getAttributeValue(null, tagName);
						item.setLabel(value);
						value = parser.getAttributeValue(null, tagValue);
						item.setValue(value);
						value = parser.getAttributeValue(null, tagHref);
						item.setUrl(value);
						node.addItem(item);
					}
					else if (elementName.equalsIgnoreCase(tagRatio)) {
                        NumberItem item = new NumberItem();
                        String value = parser.getAttributeValue(null, tagValue);
                        item.setValue(value);
                        node.addItem(item);
                    }
					break;
				case XmlPullParser.END_TAG:
						finished = parser.getName().equalsIgnoreCase(tagItem);
					break;
				case XmlPullParser.END_DOCUMENT:
					finished = true;
					break;
				}
			}
		}
		catch (XmlPullParserException xe) {
			xe.printStackTrace();
		}
		catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	/**
	 * Starts on a button start tag: show equal to 1 marks a leaf, and any other value, including a
	 * missing one, does not. Each nested arg element becomes a NoteItem pushed in document order
	 * until the button end tag.
	 */
	protected void readButton(XmlPullParser parser, Section node) {
		boolean finished = false;
		try {
			if (getIntAttribute(parser, tagShow) == 1) {
				node.setLeaf(true);
			}
			else {
				node.setLeaf(false);
			}
			int type = getIntAttribute(parser, tagType);
			node.setLevel(type);
			String value = parser.getAttributeValue(null, tagHref);
			node.setContent(value);
			value = parser.getAttributeValue(null, tagName);
			node.setTitle(value);
			int eventType = 0;
			while (!finished) {
				eventType = parser.nextToken();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase(tagArg)) {
						NoteItem arg = new NoteItem();
						value = parser.getAttributeValue(null, tagName);
						arg.setText(value);
						value = parser.getAttributeValue(null, tagValue);
						arg.setComment(value);
						node.pushValue(arg);
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase(tagButton))
						finished = true;
					break;
				case XmlPullParser.END_DOCUMENT:
					finished = true;
					break;
				}
			}
		}
		catch (XmlPullParserException xe) {
			xe.printStackTrace();
		}
		catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	/**
	 * Starts on a block start tag and reads each nested item through readAppItem, which consumes
	 * up to that item's end tag, so only the block's own end tag stops this loop.
	 */
	protected void readBlock(XmlPullParser parser, ChapterEntry node) {
		boolean finished = false;
		try {
			node.setLevel(getIntAttribute(parser, tagType));
			node.setStartPosition(getIntAttribute(parser, tagNum));
			node.setEndPosition(getIntAttribute(parser, tagTotalNum));

			node.setPath(parser.getAttributeValue(null, tagTitle));
			node.setTitle(parser.getAttributeValue(null, tagHref));
			node.setName(parser.getAttributeValue(null, tagId));

			int eventType = 0;
			// Counts the items actually parsed so that the total can override the declared num
			// below.
			int count = 0;
			while (!finished) {
				eventType = parser.nextToken();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase(tagItem)) {
						BookInfo2 item = new BookInfo2();
						readAppItem(parser, item);
						node.addEntry(item);
						count++;
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase(tagBlock))
						finished = true;
					break;
				case XmlPullParser.END_DOCUMENT:
					finished = true;
					break;
				}
			}
			// the number of parsed items replaces the declared one
			if (count > 0)
				node.setStartPosition(count);
			// Example: num=10, totalnum=0 and three items give start 3 and end 3; num=10,
			// totalnum=50 and no items keep 10 and 50.
			if (node.getEndPosition() == 0 && node.getStartPosition() > 0)
				node.setEndPosition(node.getStartPosition());
		}
		catch (XmlPullParserException xe) {
			xe.printStackTrace();
		}
		catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	/**
	 * Items are added only after a response element has created the list; items that appear before
	 * it are parsed but dropped.
	 */
	public BookGroup parseItemList() throws FeedParseException {
		BookGroup list = null;

		try {
			checkInput();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(input, null);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equalsIgnoreCase(tagResponse)) {
						list = new BookGroup();
						readResponseHeader(parser, list);
					}
					else {
						if (tag.equalsIgnoreCase(tagItem)) {
							IndexedInfo item = new IndexedInfo();
							// readItem consumes the item's children, so their img, text and ratio
							// tags never reach this loop.
							readItem(parser, item);
							if (list != null)
								list.addBook(item);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					parser.getName().equalsIgnoreCase(tagResponse);
					break;
				}
				eventType = parser.nextToken();
			}
		}
		catch (Exception e) {
			throw new FeedParseException();
		}
		return list;
	}

	/**
	 * The page element must come before any block or button. Otherwise page is null, and the
	 * resulting exception becomes a FeedParseException. A nonzero result gives 1.
	 */
	public BookContent parsePage() throws FeedParseException {
		BookContent page = null;

		try {
			checkInput();

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(input, null);

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equalsIgnoreCase(tagPage)) {
						page = new BookContent();
						if (getIntAttribute(parser, tagResult) == 0) {
							page.setId(0);
						} else {
							page.setId(1);
						}

						String value = parser.getAttributeValue(null, tagShowInfo);
						page.setSource(value);
					} else if (tag.equalsIgnoreCase(tagBlock)) {
						ChapterEntry item = new ChapterEntry();
						// readBlock and readButton return with the parser on their closing tag, so
						// the next nextToken call resumes after the element.
						readBlock(parser, item);
						page.addChapter(item);
					} else if (tag.equalsIgnoreCase(tagButton)) {
						Section item = new Section();
						readButton(parser, item);
						page.addAnnotation(item);
					}
					break;
				case XmlPullParser.END_TAG:
					parser.getName().equalsIgnoreCase(tagPage);
					break;
				}
				eventType = parser.nextToken();
			}
		} catch (Exception e) {
			throw new FeedParseException();
		}
		// Null when no page element was found.
		return page;
	}

	/**
	 * Throws an unchecked exception for a null stream; the callers run it inside their try block,
	 * so it surfaces as FeedParseException.
	 */
	protected void checkInput() {
		if (input == null)
			throw new RuntimeException();
	}
}
