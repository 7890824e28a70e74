/*
 * Drives the native xeb reading engine through static NativeXeb calls and keeps little Java state:
 * whether the interface is initialised, the open book path, and the font size and skin path saved
 * by initSkin. Calls must follow an order. initInterface comes first, then openBook, which uses
 * the stored font size. After that, isReady lets paging, drawing, theming and note methods reach
 * the engine, and uninitInterface closes the book and clears the flag. Notes come back as ReadMark
 * objects, with type 1 for bookmarks, 2 for highlights and 3 for postils, and progress rounded to
 * four decimals.
 */
package com.lorraro.wefound.reading.xeb;

import android.graphics.Bitmap;

import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.reading.BookStorage;
import com.lorraro.wefound.reading.CatalogElement;
import com.lorraro.wefound.reading.ProgressTracker;
import com.lorraro.wefound.reading.ReadMark;
import com.lorraro.xebkit.BriInfo;
import com.lorraro.xebkit.CatalogInfo;
import com.lorraro.xebkit.NativeXeb;
import com.lorraro.xebkit.NoteData;
import com.lorraro.xebkit.OffsetData;
import com.lorraro.xebkit.PageInfo;
import com.lorraro.xebkit.PostilInfo;
import com.lorraro.xebkit.SelectContentID;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads xeb books through the native xebkit interface.
 */
public class XebReader implements ProgressTracker, BookStorage {
	/**
	 * Set only by initInterface and cleared by uninitInterface. openBook, initSkin and isReady all
	 * require it.
	 */
	boolean opened;
	/**
	 * Path of the book open in the engine, or empty when none is open. openBook compares new paths
	 * against it, and closeBook clears it.
	 */
	String bookPath;
	/**
	 * Font size passed to XEBOpenBook. It defaults to 1 and is replaced only by initSkin.
	 */
	int fontSize;
	String skinPath;
	
	String pendingText;
	
	public XebReader() {
		this.opened = false;
		this.bookPath = "";
		this.fontSize = 1;
		this.skinPath = "";
		this.pendingText = "";
	}
	
	/**
	 * Guard used by most methods here. It needs the interface initialised, storage ready and a
	 * non-empty book path, and only a successful openBook sets that path.
	 */
	private boolean isReady() {
		return opened && WeFoundEnvironment.isExternalStorageReady &&
			bookPath != null && bookPath.length() != 0;
	}
	
	@Override
	public int setLayout(int width, int height, int left, int top, int right, int bottom) {
		if (!isReady()) {return -1;}
		// The native call takes the four margins first and the size last, the reverse of this
		// method's parameter order.
		return NativeXeb.XEBReadSetSize(left, top, right, bottom, width, height);
	}
	
	@Override
	public int openBook(String path, int left, int top, int right, int bottom, int width, int height) {
		if (!opened || !WeFoundEnvironment.isExternalStorageReady) {return -1;}
		
		int result = -1;
		// Reopens only when the path differs, ignoring case, so opening the same book again
		// returns -1 and keeps it open. The current book is closed first, so a failed open leaves
		// no book open.
		if (bookPath != null && !bookPath.equalsIgnoreCase(path)) {
			closeBook();
			result = NativeXeb.XEBOpenBook(path, fontSize, left, top, right, bottom, width, height);
			if (result != -1) {
				bookPath = path;
			}
		}
		return result;
	}

	@Override
	public void closeBook() {
		if (bookPath != null && bookPath.length() > 0) {
			NativeXeb.XEBCloseBook();
			bookPath = "";
		}
	}
	
	@Override
	public long getPageCount() {
		long pageCount = 0;
		// Reports 0 pages when not ready.
		if (!isReady()) {return pageCount;}
		PageInfo pageInfo = new PageInfo();
		NativeXeb.XEBGetPageInfo(pageInfo);
		pageCount = pageInfo.total_page;
		return pageCount;
	}
	
	@Override
	public void gotoPage(long page) {
		if (!isReady()) {return;}
		NativeXeb.XEBGotoAnyPage(page);
	}
	
	@Override
	public void drawPage(Bitmap bitmap) {
		if (!isReady()) {return;}
		NativeXeb.XEBGetDisplayMem(bitmap);
	}
	
	@Override
	public void gotoCatalog(CatalogElement catalog) {
		if (!isReady()) {return;}
		CatalogInfo catalog_info = new CatalogInfo();
		catalog_info.catalog_name = catalog.getCatalogName();
		catalog_info.anchor_blockid = catalog.getAnchorBlockId();
		catalog_info.anchor_name = catalog.getAnchorName();
		
		NativeXeb.XEBGotoCatalogPage(catalog_info);
	}

	@Override
	public void applyTheme(String bg_pic_path, int fore_color, String note_icon_path, int line_space) {
		if (!isReady()) {return;}
		// Uses the skin path saved by the last initSkin, which is empty until then.
		NativeXeb.XEBReadSetSkin(bg_pic_path, fore_color, note_icon_path, line_space, this.skinPath);
	}

	@Override
	public void setMarks(List catalogs) {
		return;
	}

	@Override
	public long computePage(int blockId, int offset) {
		// -2 means either not ready or a negative status from the native lookup. Otherwise the
		// value is the page that holds the given block and offset.
		long page = -2;
		if (!isReady()) {return page;}
		PageInfo pageInfo = new PageInfo();
		if (NativeXeb.XEBGetCurrentPageInfo(blockId, offset, pageInfo) >= 0) {
			page = pageInfo.cur_page;
		}
		return page;
	}

	@Override
	public List listNotes(int contentType) {
		List list = null;
		if (!isReady()) {return list;}
		// Clamped to at least 1, so the divisions below never divide by zero when the engine
		// reports 0 pages.
		int total_page = Math.max(1, (int)getPageCount());
		// Locale.US fixes '.' as the decimal separator, so the formatted text parses back through
		// Float. '#.####' keeps at most four decimals: page 1 of 3 gives 0.33333334, which is
		// formatted as 0.3333.
		DecimalFormat df = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US));
		
		switch (contentType) {
		case 2: {
			// A ready reader with no highlights yields an empty list, while an unknown content
			// type yields null.
			list = new ArrayList();
			BriInfo[] data = NativeXeb.XEBGetBrightenData();
			if (data != null && data.length > 0) {
				for (int index=0; index<data.length; index++) {
					float progress = (float)data[index].page_id / total_page;
					progress = new Float(df.format(progress)).floatValue();
					
					// The mark id is the native highlight id as text, which deleteMark later
					// parses back with Integer.valueOf.
					list.add(new ReadMark(2, data[index].bri_name, "", String.valueOf(data[index].bri_id), data[index].start_blockid, data[index].start_blockoset, (int)data[index].page_id, data[index].end_blockoset, progress, 0L));
				}
			}
			break;
		}	
		case 3: {
			list = new ArrayList();
			PostilInfo[] data = NativeXeb.XEBGetPostilData();
			if (data != null && data.length > 0) {
				for (int index=0; index<data.length; index++) {
					float progress = (float)data[index].page_id / total_page;
					progress = new Float(df.format(progress)).floatValue();
					
					list.add(new ReadMark(3, data[index].postil_name, "", String.valueOf(data[index].postil_id), data[index].start_blockid, data[index].start_blockoset, (int)data[index].page_id, data[index].end_blockoset, progress, 0L));
				}
			}
			break;
		}
		}
		return list;
	}

	@Override
	public boolean initInterface(String appPath) {
		// The native interface must initialise, returning 0, before opened is true. Every other
		// method depends on that flag. OpenBookTask calls it before each open.
		int result = NativeXeb.XEBInitInterface(appPath);
		opened = (result == 0 ? true : false);
		return opened;
	}

	@Override
	public int setFontPath(String strFont) {
		if (!isReady()) {return -1;}
		return NativeXeb.XEBReadSetFont(strFont);
	}

	@Override
	public long getCurrentPage() {
		long page = -1;
		if (!isReady()) {return page;}
		PageInfo pageInfo = new PageInfo();
		NativeXeb.XEBGetPageInfo(pageInfo);
		page = pageInfo.cur_page;
		return page;
	}

	@Override
	public boolean isPaginatedTo(ReadMark reading_record) {
		// Reports true when not ready.
		if (!isReady()) {return true;}
		// Target block: a positive style wins. Otherwise the start offset plus one is used, capped
		// at the total block count. For example, start offset 9 in a book of 5 blocks gives 10,
		// capped to 5, so the result is whether pagination progress has reached 5. A null record
		// leaves the target at 0, and a negative start offset is used unchanged.
		int offset = 0;
		if (reading_record != null) {
			int style = reading_record.getStyle();
			if (style > 0) {
				offset = style;
			} else {
				offset = reading_record.getStartOffset();
				if (offset >= 0) {
					offset++;
					
					int blockCount = NativeXeb.XEBGetTotalBlockCount();
					if (offset > blockCount) {
						offset = blockCount;
					}
				}
			}
		}
				
		return (NativeXeb.XEBGetPaginationProgress() >= offset);
	}

	@Override
	public List findNotesAt(int x, int y) {
		if (!isReady()) {return null;}
		SelectContentID select_id = new SelectContentID();
		// Engine note types 1 and 2 both become a postil mark (type 3), and 3 becomes a highlight
		// mark (type 2). Any other value except -1 gives an empty list.
		int note_type = NativeXeb.XEBGetClickNoteData(x, y, select_id);
		if (note_type == -1 || select_id == null) {return null;}
		
		List list = new ArrayList();
		switch(note_type) {
			case 1: {
				list.add(new ReadMark(3, String.valueOf(select_id.postil_id)));
				break;
			}
			case 2: {
				list.add(new ReadMark(3, String.valueOf(select_id.postil_id)));
				break;
			}
			case 3: {
				list.add(new ReadMark(2, String.valueOf(select_id.bri_id)));
				break;
			}
		}
		return list;
	}

	@Override
	public List handlePen(int x, int y, int action) {
		if (!isReady()) {return null;}
		List list = new ArrayList();
		
		// action: 1 = pen down, 2 = pen move, 3 = pen up
		switch (action) {
			// Pen down and pen move only feed the engine and return an empty list.
			case 1: {
				NativeXeb.XEBPenDownHandle(x, y);
				break;
			}
			case 2: {
				NativeXeb.XEBPenMoveHandle(x, y);
				break;
			}
			case 3: {
				// Pen up finishes the selection. If it lands on a note, the same type mapping as
				// findNotesAt turns it into a one-item list. A -1 from either native call gives
				// null.
				if (NativeXeb.XEBPenUpHandle(x, y) == -1) {return null;}
				
				SelectContentID selectId = new SelectContentID();
				int mode = NativeXeb.XEBCurrentSelectNoteType(selectId);
				if (mode == -1 || selectId == null) {return null;}
				
				switch (mode) {
					case 1: {
						list.add(new ReadMark(3, String.valueOf(selectId.postil_id)));
						break;
					}
					case 2: {
						list.add(new ReadMark(3, String.valueOf(selectId.postil_id)));
						break;
					}
					case 3: {
						list.add(new ReadMark(2, String.valueOf(selectId.bri_id)));
						break;
					}
				}
				
				break;
			}
			// Any other action clears the selection and returns null.
			default: {
				NativeXeb.XEBClearSelect();
				return null;
			}
		}		
		return list;
	}
	
	@Override
	public int deleteMark(ReadMark reading_record) {
		if (!isReady()) {return -1;}
		if (reading_record == null) {return -1;}
		
		int result = -1;
		switch (reading_record.getType()) {
		// Bookmarks (type 1) report success without any native call. Unknown types return -1.
		case 1: {
			result = 0;
			break;
		}
		case 2: {
			// Integer.valueOf throws NumberFormatException for a non-numeric mark id. The native
			// status is returned as it is.
			result = NativeXeb.XEBDelBriNote(Integer.valueOf(reading_record.getMarkId()));
			break;
		}
		case 3: {
			result = NativeXeb.XEBDelPostilNote(Integer.valueOf(reading_record.getMarkId()));
			break;
		}
		}
		
		return result;
	}


	@Override
	public String getSelectedText() {
		if (!isReady()) {return null;}
		return NativeXeb.XEBGetSelectText();
	}

	@Override
	public ReadMark getCurrentMark() {
		if (!isReady()) {return null;}
		OffsetData data = new OffsetData();
		
		ReadMark reading_record = null;
		// Only a 0 status builds a mark; otherwise the result is null.
		if (NativeXeb.XEBReturnBookmarkInfo(data) == 0) {
			reading_record = new ReadMark();
			reading_record.setType(1);
			// startOffset and endOffset carry the first block id and its offset, the same pair
			// that gotoMark later hands to XEBGotoPage.
			reading_record.setStartOffset(data.nFirstBlockID);
			reading_record.setEndOffset(data.nFirstOffSet);
			// On the last page the style becomes the first block id plus one, otherwise the last
			// block id. isPaginatedTo treats a positive style as its target.
			reading_record.setStyle(data.cur_page == data.total_page ? data.nFirstBlockID+1 : data.nLastBlockID);
			reading_record.setWordCount(data.nLastOffSet);
			reading_record.setExcerpt(data.strInfo);
			
			float progress = 0;
			// Progress stays 0 when the total page count is 0. For example, page 5 of 8 gives
			// 0.625.
			if (data.total_page > 0) {
				DecimalFormat df = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US));
				progress = (float)data.cur_page / data.total_page;
				progress = new Float(df.format(progress)).floatValue();
			}
			
			reading_record.setProgress(progress);
			reading_record.setTimestamp(System.currentTimeMillis());
		}
		
		return reading_record;
	}

	@Override
	public ReadMark addHighlight(int color) {
		if (!isReady()) {return null;}
		NoteData data = new NoteData();
		ReadMark reading_record = null;
		// Only the offsets are filled, and type, mark id and progress keep ReadMark's defaults. A
		// nonzero native status gives null.
		if (NativeXeb.XEBHandleBrighten(color, data) == 0) {
			reading_record = new ReadMark();
			reading_record.setStartOffset(data.start_blockid);
			reading_record.setEndOffset(data.start_blockoset);
			reading_record.setWordCount(data.end_blockoset);
		}
		return reading_record;
	}
	
	@Override
	public void uninitInterface() {
		if (!opened) {return;}
		// The book is closed before the interface is released. Afterwards initInterface must succeed
		// again before any other call works.
		closeBook();
		NativeXeb.XEBUninitInterface();
		opened = false;
	}

	@Override
	public ReadMark addNote(int pageIndex) {
		if (!isReady()) {return null;}
		ReadMark reading_record = new ReadMark();
		NoteData data = new NoteData();
		PageInfo pageInfo = new PageInfo();
		// Page info is read before the postil is created, so progress and style reflect the page
		// shown at that moment.
		NativeXeb.XEBGetPageInfo(pageInfo);
		int postil_id = NativeXeb.XEBHandlePostil(data);
		float progress = 0;
		if (pageInfo.total_page > 0 && pageInfo.cur_page >= 0) {
			DecimalFormat df = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US));
			progress = (float)pageInfo.cur_page / pageInfo.total_page;
			progress = (new Float(df.format(progress))).floatValue();
		}
		
		reading_record.setType(3);
		// The id returned by XEBHandlePostil becomes the mark id, in the text form that deleteMark
		// parses.
		reading_record.setMarkId(String.valueOf(postil_id));
		reading_record.setStartOffset(data.start_blockid);
		reading_record.setEndOffset(data.start_blockoset);
		// Style holds the current page, and isPaginatedTo uses it as its target when it is
		// positive.
		reading_record.setStyle((int)pageInfo.cur_page);
		reading_record.setWordCount(data.end_blockoset);
		reading_record.setProgress(progress);
		reading_record.setTimestamp(System.currentTimeMillis());
		reading_record.setPageIndex(pageIndex);
    	
		return reading_record;
	}

	@Override
	public ReadMark getMarkByIndex(int index) {
		if (!isReady()) {return null;}
		// The index plays no part in the lookup. The mark always describes the current position,
		// and only its page index is taken from the argument.
		ReadMark mark = getCurrentMark();
		if (mark != null) {
			mark.setType(1);
			mark.setPageIndex(index);
		}
		return mark;
	}

	@Override
	public void clearSelection() {
		if (!isReady()) {return;}
		NativeXeb.XEBClearSelect();
	}

	@Override
	public void gotoMark(ReadMark reading_record) {
		if (!isReady()) {return;}
		if (reading_record == null) {return;}
		NativeXeb.XEBGotoPage(reading_record.getStartOffset(), reading_record.getEndOffset());
	}

	@Override
	public void initSkin(int skin, int bg_status, int bg_color,
			int text_color, String bg_pic_path, int fore_color, String note_icon_path, int line_space, String skinPath, int fontSize) {
		// Checks only opened, not bookPath, so skin and font size can be set before a book is
		// open. The stored size is used by the next XEBOpenBook call, and skinPath by applyTheme.
		if (!opened || !WeFoundEnvironment.isExternalStorageReady) {return;}
		NativeXeb.XEBReadSetSkin(bg_pic_path, fore_color, note_icon_path, line_space, skinPath);
		this.fontSize = fontSize;
		this.skinPath = skinPath;
	}

	@Override
	public void setFontSize(int fontSize) {
		if (!isReady()) {return;}
		// Zooms only when the engine's size differs. The stored fontSize field is not changed, so
		// a later openBook still uses the size from initSkin.
		if (NativeXeb.XEBBookGetZoom() != fontSize) {
			NativeXeb.XEBBookZoom(fontSize);
		}
	}

}
