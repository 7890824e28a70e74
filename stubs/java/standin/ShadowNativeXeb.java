/*
 * Stand-in for libxebkit, the native book renderer that com.lorraro.xebkit.NativeXeb loads with
 * System.loadLibrary("xebkit"), which cannot be had. It is a Robolectric shadow of NativeXeb in plain
 * Java (so it runs on Arm and x86), registered for every run and test in
 * src/test/resources/robolectric.properties; the library is not loaded. It does the plain work the
 * Java side needs (the natives it calls) and nothing more:
 * - init returns 0; XEBOpenBook reads the named file (a missing file fails with -1) as text: UTF-16 or
 *   UTF-8 by BOM, else UTF-8 when valid, else GB18030. Each line is a block; a position is
 *   (block, offset in the block).
 * - Pages: the text is laid out in a grid of square character cells, the cell side taken from the font
 *   size level (16 + 4 px a level) and the grid from the page size less the margins (left, right, top,
 *   bottom as the reader passes them); a line break ends a row. Re-layout keeps the current position.
 * - It keeps the current page, goes to a page, a position or a catalogue anchor, and reports page info
 *   and bookmark info (page, offsets of the page's start and end, the page's first text as excerpt).
 * - Pen down/move/up select the text under the points; highlights and notes made from a selection are
 *   kept in <storage root given to XEBInitInterface><book name>.nif, as the engine keeps its cache.
 * - The catalogue is the file's chapter heading lines ("第…章/节/回/卷", "Chapter …"); none found = null.
 *   No book info or cover (null). Pages are painted one plain colour, the middle of the skin's background
 *   image; no glyphs are drawn. The font file is kept (font() tells which) and changes no layout.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorraro.xebkit.BriInfo;
import com.lorraro.xebkit.CatalogInfo;
import com.lorraro.xebkit.NativeXeb;
import com.lorraro.xebkit.NoteData;
import com.lorraro.xebkit.OffsetData;
import com.lorraro.xebkit.PageInfo;
import com.lorraro.xebkit.PostilInfo;
import com.lorraro.xebkit.SelectContentID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

@Implements(value = NativeXeb.class)
public class ShadowNativeXeb {
	/** The colour pages are painted without a skin image. */
	public static final int PAPER = 0xFFF8F4E8;
	private static final Pattern HEADING = Pattern.compile("^(第\\S{1,8}[章节回卷]|[Cc]hapter\\s+\\w+)");

	private static boolean inited;
	private static String cacheDir = "";
	private static String bookPath;
	private static String text;
	private static int[] blockStart;
	private static int[] pageStart;
	private static int curPage;
	private static int zoom = 2;
	private static int paper = PAPER;
	private static String font = "";
	private static int left = 40, right = 40, top = 110, bottom = 40, width = 480, height = 800;
	private static int selFrom = -1, selTo = -1;
	private static final List<BriInfo> brightens = new ArrayList<>();
	private static final List<PostilInfo> postils = new ArrayList<>();
	private static int nextId = 1;

	@Resetter
	public static synchronized void reset() {
		inited = false;
		cacheDir = "";
		closeBook();
		zoom = 2;
		paper = PAPER;
		font = "";
	}

	/** The font file the reader last set ("" = system font). */
	public static synchronized String font() {
		return font;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int XEBInitLibrary() {
		return 0;
	}

	@Implementation
	protected static int XEBUninitLibrary() {
		return 0;
	}

	@Implementation
	protected static synchronized int XEBInitInterface(String app_path) {
		inited = true;
		cacheDir = app_path == null ? "" : app_path;
		return 0;
	}

	@Implementation
	protected static synchronized void XEBUninitInterface() {
		closeBook();
		inited = false;
	}

	/** Called as (path, font size level, left, right, top, bottom, page width, page height). */
	@Implementation
	protected static synchronized int XEBOpenBook(String path, int level, int marginLeft, int marginRight,
			int marginTop, int marginBottom, int pageWidth, int pageHeight) {
		if (!inited || path == null)
			return -1;
		String content = readText(path);
		if (content == null)
			return -1;
		closeBook();
		bookPath = path;
		text = content;
		List<Integer> starts = new ArrayList<>();
		starts.add(0);
		for (int i = 0; i < text.length(); i++)
			if (text.charAt(i) == '\n' && i + 1 < text.length())
				starts.add(i + 1);
		blockStart = new int[starts.size()];
		for (int i = 0; i < blockStart.length; i++)
			blockStart[i] = starts.get(i);
		zoom = Math.max(0, Math.min(4, level));
		setSize(marginLeft, marginRight, marginTop, marginBottom, pageWidth, pageHeight);
		curPage = 1;
		loadNotes();
		return 0;
	}

	@Implementation
	protected static synchronized void XEBCloseBook() {
		closeBook();
	}

	@Implementation
	protected static synchronized int XEBReadSetSize(int marginLeft, int marginRight, int marginTop, int marginBottom,
			int pageWidth, int pageHeight) {
		if (text == null)
			return -1;
		int keep = pageStart[curPage - 1];
		setSize(marginLeft, marginRight, marginTop, marginBottom, pageWidth, pageHeight);
		curPage = pageOf(keep);
		return 0;
	}

	/** The font file is kept as given ("" = system font); the cells stay square, so pages stay. */
	@Implementation
	protected static synchronized int XEBReadSetFont(String szFontName) {
		if (text == null)
			return -1;
		if (szFontName != null && szFontName.length() > 0 && !new File(szFontName).isFile())
			return -1;
		font = szFontName == null ? "" : szFontName;
		return 0;
	}

	/** Takes the paper colour from the middle of the background image. */
	@Implementation
	protected static synchronized void XEBReadSetSkin(String SkinRes, int skinEditTextColor, String SkinXebFontName,
			int eFontIndex, String szFontPath) {
		Bitmap bg = SkinRes == null ? null : BitmapFactory.decodeFile(SkinRes);
		paper = bg == null ? PAPER : bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2);
	}

	@Implementation
	protected static synchronized int XEBBookZoom(int ratio) {
		if (text == null)
			return -1;
		int keep = pageStart[curPage - 1];
		zoom = Math.max(0, Math.min(4, ratio));
		paginate();
		curPage = pageOf(keep);
		return 0;
	}

	@Implementation
	protected static synchronized int XEBBookGetZoom() {
		return zoom;
	}

	@Implementation
	protected static synchronized int XEBGetTotalBlockCount() {
		return text == null ? 0 : blockStart.length;
	}

	/** Pagination is done at once, so every block is paginated. */
	@Implementation
	protected static synchronized int XEBGetPaginationProgress() {
		return XEBGetTotalBlockCount();
	}

	@Implementation
	protected static synchronized int XEBGetPageInfo(PageInfo page_info) {
		if (text == null)
			return -1;
		page_info.cur_page = curPage;
		page_info.total_page = pageStart.length;
		return 0;
	}

	@Implementation
	protected static synchronized int XEBGetCurrentPageInfo(int npage, int nline, PageInfo page_info) {
		if (text == null)
			return -1;
		page_info.cur_page = pageOf(indexOf(npage, nline));
		page_info.total_page = pageStart.length;
		return 0;
	}

	@Implementation
	protected static synchronized int XEBGotoAnyPage(long page) {
		if (text == null)
			return -1;
		curPage = (int) Math.max(1, Math.min(page, pageStart.length));
		return 0;
	}

	@Implementation
	protected static synchronized int XEBGotoPage(int npage, int nline) {
		if (text == null)
			return -1;
		curPage = pageOf(indexOf(npage, nline));
		return 0;
	}

	@Implementation
	protected static synchronized int XEBGotoCatalogPage(CatalogInfo catalog_info) {
		return catalog_info == null ? -1 : XEBGotoPage(catalog_info.anchor_blockid, 0);
	}

	@Implementation
	protected static synchronized int XEBGetDisplayMem(Bitmap bitmap) {
		if (text == null || bitmap == null)
			return -1;
		// In this stub the bitmap is only filled with the paper colour and no text is drawn into
		// it, unlike a native renderer, which paints the page's text. Pixel checks therefore see
		// only the skin colour.
		bitmap.eraseColor(paper);
		return 0;
	}

	@Implementation
	protected static synchronized int XEBReturnBookmarkInfo(OffsetData offset_data) {
		if (text == null)
			return -1;
		int from = pageStart[curPage - 1];
		int to = curPage < pageStart.length ? pageStart[curPage] : text.length();
		offset_data.cur_page = curPage;
		offset_data.total_page = pageStart.length;
		offset_data.strInfo = text.substring(from, Math.min(to, from + 100)).trim();
		offset_data.nFirstBlockID = blockOf(from);
		offset_data.nFirstOffSet = from - blockStart[offset_data.nFirstBlockID];
		offset_data.nLastBlockID = blockOf(to);
		offset_data.nLastOffSet = to - blockStart[offset_data.nLastBlockID];
		return 0;
	}

	@Implementation
	protected static synchronized CatalogInfo[] XEBGetCatalogData(String xebdocPath) {
		String content = xebdocPath != null && xebdocPath.equals(bookPath) ? text : readText(xebdocPath);
		if (content == null)
			return null;
		List<CatalogInfo> found = new ArrayList<>();
		String[] lines = content.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (HEADING.matcher(line).find()) {
				CatalogInfo info = new CatalogInfo();
				info.catalog_name = line;
				info.anchor_blockid = i;
				info.anchor_name = line.getBytes(StandardCharsets.UTF_8);
				found.add(info);
			}
		}
		return found.isEmpty() ? null : found.toArray(new CatalogInfo[0]);
	}

	@Implementation
	protected static com.lorraro.xebkit.BookInfo XEBGetBookInfo(String xebdocPath) {
		return null;
	}

	@Implementation
	protected static com.lorraro.xebkit.CoverInfo XEBSaveCoverImage(String xebdocPath) {
		return null;
	}

	@Implementation
	protected static synchronized void XEBPenDownHandle(int x, int y) {
		if (text == null)
			return;
		selFrom = selTo = indexAt(x, y);
	}

	@Implementation
	protected static synchronized void XEBPenMoveHandle(int x, int y) {
		if (text != null && selFrom >= 0)
			selTo = indexAt(x, y);
	}

	@Implementation
	protected static synchronized int XEBPenUpHandle(int x, int y) {
		if (text == null || selFrom < 0)
			return -1;
		selTo = indexAt(x, y);
		return 0;
	}

	@Implementation
	protected static synchronized void XEBClearSelect() {
		selFrom = selTo = -1;
	}

	@Implementation
	protected static synchronized String XEBGetSelectText() {
		int[] r = selection();
		return r == null ? "" : text.substring(r[0], r[1]);
	}

	/** -1 no selection; 1 it touches a note; 3 it touches a highlight; 0 plain text. */
	@Implementation
	protected static synchronized int XEBCurrentSelectNoteType(SelectContentID SelectContentID) {
		int[] r = selection();
		if (r == null)
			return -1;
		return noteAt(r[0], r[1], SelectContentID);
	}

	/** Like XEBCurrentSelectNoteType for the character under (x, y); -1 when nothing kept is there. */
	@Implementation
	protected static synchronized int XEBGetClickNoteData(int x, int y, SelectContentID SelectContentID) {
		if (text == null || x < left || x >= width - right || y < top || y >= height - bottom)
			return -1;
		int i = indexAt(x, y);
		int type = noteAt(i, i + 1, SelectContentID);
		return type == 0 ? -1 : type;
	}

	@Implementation
	protected static synchronized int XEBHandleBrighten(int flag, NoteData note_data) {
		int[] r = selection();
		if (r == null)
			return -1;
		BriInfo bri = new BriInfo();
		bri.bri_id = nextId++;
		bri.bri_color = flag;
		bri.bri_name = text.substring(r[0], r[1]);
		fill(r, note_data);
		bri.start_blockid = note_data.start_blockid;
		bri.start_blockoset = note_data.start_blockoset;
		bri.end_blockoset = note_data.end_blockoset;
		brightens.add(bri);
		saveNotes();
		return 0;
	}

	/** Makes a note of the selection; returns its id, or -1 without a selection. */
	@Implementation
	protected static synchronized int XEBHandlePostil(NoteData note_data) {
		int[] r = selection();
		if (r == null)
			return -1;
		PostilInfo postil = new PostilInfo();
		postil.postil_id = nextId++;
		postil.postil_name = text.substring(r[0], r[1]);
		fill(r, note_data);
		postil.start_blockid = note_data.start_blockid;
		postil.start_blockoset = note_data.start_blockoset;
		postil.end_blockoset = note_data.end_blockoset;
		postils.add(postil);
		saveNotes();
		return postil.postil_id;
	}

	@Implementation
	protected static synchronized int XEBDelBriNote(int bri_id) {
		for (BriInfo b : brightens)
			if (b.bri_id == bri_id) {
				brightens.remove(b);
				saveNotes();
				return 0;
			}
		return -1;
	}

	@Implementation
	protected static synchronized int XEBDelPostilNote(int postil_id) {
		for (PostilInfo p : postils)
			if (p.postil_id == postil_id) {
				postils.remove(p);
				saveNotes();
				return 0;
			}
		return -1;
	}

	/** Called with the highlight id, from the mark lists. */
	@Implementation
	protected static int XEBDelBriNoteEx(int page_id) {
		return XEBDelBriNote(page_id);
	}

	@Implementation
	protected static int XEBDelPostilNoteEx(int page_id) {
		return XEBDelPostilNote(page_id);
	}

	@Implementation
	protected static synchronized BriInfo[] XEBGetBrightenData() {
		if (text == null)
			return null;
		for (BriInfo b : brightens)
			b.page_id = pageOf(indexOf(b.start_blockid, b.start_blockoset));
		return brightens.toArray(new BriInfo[0]);
	}

	@Implementation
	protected static synchronized PostilInfo[] XEBGetPostilData() {
		if (text == null)
			return null;
		for (PostilInfo p : postils)
			p.page_id = pageOf(indexOf(p.start_blockid, p.start_blockoset));
		return postils.toArray(new PostilInfo[0]);
	}

	// ---- plain work

	private static void closeBook() {
		bookPath = null;
		text = null;
		blockStart = null;
		pageStart = null;
		curPage = 0;
		selFrom = selTo = -1;
		brightens.clear();
		postils.clear();
		nextId = 1;
	}

	/** The file as text, or null when it cannot be read. */
	static String readText(String path) {
		byte[] b;
		try {
			b = Files.readAllBytes(new File(path).toPath());
		} catch (IOException | RuntimeException e) {
			return null;
		}
		String s;
		if (b.length >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE)
			s = new String(b, 2, b.length - 2, StandardCharsets.UTF_16LE);
		else if (b.length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF)
			s = new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
		else {
			try {
				s = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
						.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b)).toString();
			} catch (CharacterCodingException e) {
				s = new String(b, Charset.forName("GB18030"));
			}
		}
		if (s.startsWith("\uFEFF"))
			s = s.substring(1);
		return s.replace("\r", "");
	}

	private static int cell() {
		return 16 + 4 * zoom;
	}

	private static int cols() {
		return Math.max(1, (width - left - right) / cell());
	}

	private static int rows() {
		return Math.max(1, (height - top - bottom) / (cell() * 3 / 2));
	}

	private static void setSize(int l, int r, int t, int b, int w, int h) {
		left = l;
		right = r;
		top = t;
		bottom = b;
		width = w;
		height = h;
		paginate();
	}

	private static void paginate() {
		List<Integer> starts = new ArrayList<>();
		int at = 0;
		do {
			starts.add(at);
			at = layout(at, -1, -1);
		} while (at < text.length());
		pageStart = new int[starts.size()];
		for (int i = 0; i < pageStart.length; i++)
			pageStart[i] = starts.get(i);
	}

	/**
	 * Lays out one page from index from. Without a target cell (row < 0) it returns where the next page
	 * starts; with one it returns the index of the last character placed at or before that cell.
	 */
	private static int layout(int from, int row, int col) {
		int cols = cols(), rows = rows();
		int r = 0, c = 0, i = from, hit = from;
		while (i < text.length() && r < rows) {
			if (text.charAt(i) == '\n') {
				if (r < row || (r == row && c <= col))
					hit = i;
				i++;
				r++;
				c = 0;
			} else if (c == cols) {
				r++;
				c = 0;
			} else {
				if (r < row || (r == row && c <= col))
					hit = i;
				c++;
				i++;
			}
		}
		return row < 0 ? Math.max(i, from + 1) : hit;
	}

	/** The character of the current page under (x, y), the point taken into the text area. */
	private static int indexAt(int x, int y) {
		int row = Math.max(0, Math.min(rows() - 1, (y - top) / (cell() * 3 / 2)));
		int col = Math.max(0, Math.min(cols() - 1, (x - left) / cell()));
		return Math.min(layout(pageStart[curPage - 1], row, col), Math.max(0, text.length() - 1));
	}

	private static int blockOf(int index) {
		int b = Arrays.binarySearch(blockStart, index);
		return b >= 0 ? b : -b - 2;
	}

	private static int indexOf(int block, int offset) {
		int b = Math.max(0, Math.min(block, blockStart.length - 1));
		return Math.max(0, Math.min(blockStart[b] + Math.max(0, offset), text.length()));
	}

	private static int pageOf(int index) {
		int p = Arrays.binarySearch(pageStart, index);
		return (p >= 0 ? p : -p - 2) + 1;
	}

	/** The selection as [from, to) within one block, or null. */
	private static int[] selection() {
		if (text == null || selFrom < 0 || text.length() == 0)
			return null;
		int from = Math.min(selFrom, selTo);
		int to = Math.max(selFrom, selTo) + 1;
		int block = blockOf(from);
		int end = block + 1 < blockStart.length ? blockStart[block + 1] : text.length();
		return new int[] { from, Math.min(to, end) };
	}

	private static void fill(int[] range, NoteData note_data) {
		note_data.start_blockid = blockOf(range[0]);
		note_data.start_blockoset = range[0] - blockStart[note_data.start_blockid];
		note_data.end_blockoset = range[1] - blockStart[note_data.start_blockid];
	}

	private static int noteAt(int from, int to, SelectContentID id) {
		for (PostilInfo p : postils) {
			int s = indexOf(p.start_blockid, p.start_blockoset), e = indexOf(p.start_blockid, p.end_blockoset);
			if (from < e && s < to) {
				if (id != null)
					id.postil_id = p.postil_id;
				return 1;
			}
		}
		for (BriInfo b : brightens) {
			int s = indexOf(b.start_blockid, b.start_blockoset), e = indexOf(b.start_blockid, b.end_blockoset);
			if (from < e && s < to) {
				if (id != null)
					id.bri_id = b.bri_id;
				return 3;
			}
		}
		return 0;
	}

	private static File notesFile() {
		String name = new File(bookPath).getName();
		int dot = name.lastIndexOf('.');
		return new File(cacheDir + (dot > 0 ? name.substring(0, dot) : name) + ".nif");
	}

	private static void loadNotes() {
		File f = notesFile();
		if (!f.isFile())
			return;
		try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
			nextId = in.readInt();
			for (int n = in.readInt(); n > 0; n--) {
				BriInfo b = new BriInfo();
				b.bri_id = in.readInt();
				b.start_blockid = in.readInt();
				b.start_blockoset = in.readInt();
				b.end_blockoset = in.readInt();
				b.bri_color = in.readInt();
				b.bri_name = in.readUTF();
				brightens.add(b);
			}
			for (int n = in.readInt(); n > 0; n--) {
				PostilInfo p = new PostilInfo();
				p.postil_id = in.readInt();
				p.start_blockid = in.readInt();
				p.start_blockoset = in.readInt();
				p.end_blockoset = in.readInt();
				p.postil_name = in.readUTF();
				postils.add(p);
			}
		} catch (IOException e) {
			brightens.clear();
			postils.clear();
		}
	}

	private static void saveNotes() {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(notesFile()))) {
			out.writeInt(nextId);
			out.writeInt(brightens.size());
			for (BriInfo b : brightens) {
				out.writeInt(b.bri_id);
				out.writeInt(b.start_blockid);
				out.writeInt(b.start_blockoset);
				out.writeInt(b.end_blockoset);
				out.writeInt(b.bri_color);
				out.writeUTF(b.bri_name);
			}
			out.writeInt(postils.size());
			for (PostilInfo p : postils) {
				out.writeInt(p.postil_id);
				out.writeInt(p.start_blockid);
				out.writeInt(p.start_blockoset);
				out.writeInt(p.end_blockoset);
				out.writeUTF(p.postil_name);
			}
		} catch (IOException e) {
			// kept in memory only
		}
	}
}
