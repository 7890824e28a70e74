/*
 * Declares the JNI entry points of the native xebkit library, which opens books, paginates,
 * renders pages into a Bitmap, navigates, selects text and manages highlight and note records.
 * Loading the class loads the library and initializes it once through a private singleton. Most
 * methods are static natives that take or return the holder classes of this package, such as
 * PageInfo, CatalogInfo, NoteData and BriInfo.
 */
package com.lorraro.xebkit;

import android.graphics.Bitmap;

public class NativeXeb {
    static {
        System.loadLibrary("xebkit");
    }

    /**
     * Created eagerly when the class initializes, so the first call to any static native method
     * runs XEBInitLibrary. If that fails, the RuntimeException surfaces as an
     * ExceptionInInitializerError.
     */
    private static final NativeXeb _instance = new NativeXeb();

    private NativeXeb() {
        // A nonzero result from XEBInitLibrary means failure.
        if (XEBInitLibrary() != 0) {
            throw new RuntimeException("XEBInitLibrary failed.");
        }
    }

    @Override
    public void finalize() {
        // Pairs with the XEBInitLibrary call made in the constructor.
        XEBUninitLibrary();
    }

    /**
     * Private, and called only from the constructor.
     */
    private static native int XEBInitLibrary();

    public static native int XEBInitInterface(String app_path);

    public static native int XEBInitReadWnd();

    public static native int XEBPagiThdExist();

    public static native void XEBUninitInterface();

    public static native void XEBUninitReadWnd();

    /**
     * Private, and called only from finalize.
     */
    private static native int XEBUninitLibrary();

    public static native int XEBOpenBook(String xebdocPath, int left, int top,
                                         int right, int bottom, int Width, int Height, int dpi);

    public static native int XEBCheckValidity(String xebdocPath);

    public static native void XEBCloseBook();

    public static native int XEBReadSetFont(String szFontName);

    public static native int XEBReadSetSize(int left, int top, int right,
                                            int bottom, int Width, int Height);

    public static native int XEBGetTotalBlockCount();

    /**
     * The PageInfo argument is a holder object from this package.
     */
    public static native int XEBGetPageInfo(PageInfo page_info);

    public static native int XEBGotoCatalogPage(CatalogInfo catalog_info);

    public static native int XEBGotoPage(int npage, int nline);

    public static native int XEBGotoAnyPage(long page);

    public static native int XEBGetCurrentPageInfo(int npage, int nline,
                                                   PageInfo page_info);

    public static native int XEBBookPageup();

    public static native int XEBBookPagedown();

    public static native int XEBBookZoom(int ratio);

    public static native int XEBBookGetZoom();

    public static native int XEBReturnOffsetInfo(
            CurrentOffsetInfo current_offset_info);

    /**
     * Takes the Bitmap that the display memory is read into.
     */
    public static native int XEBGetDisplayMem(Bitmap bitmap);

    /**
     * Takes a book path and returns an array of holder objects.
     */
    public static native CatalogInfo[] XEBGetCatalogData(String xebdocPath);

    public static native BookInfo XEBGetBookInfo(String xebdocPath);

    public static native int XEBReturnBookmarkInfo(OffsetData offset_data);

    public static native void XEBPenDownHandle(int x, int y);

    public static native void XEBPenMoveHandle(int x, int y);

    public static native int XEBPenUpHandle(int x, int y);

    public static native void XEBClearSelect();

    public static native void XEBDelLine();

    public static native String XEBGetSelectText();

    public static native int XEBHandleBrighten(int flag, NoteData note_data);

    public static native int XEBHandlePostil(NoteData note_data);

    public static native int XEBDelBriNote(int bri_id);

    public static native int XEBDelPostilNote(int postil_id);

    public static native int XEBDelBriNoteEx(int page_id);

    public static native int XEBDelPostilNoteEx(int page_id);

    public static native void XEBDelBrighten();

    /**
     * Highlight and note records come back as arrays of BriInfo and PostilInfo.
     */
    public static native BriInfo[] XEBGetBrightenData();

    public static native PostilInfo[] XEBGetPostilData();

    public static native int XEBGetClickNoteData(int x, int y,
                                                 SelectContentID SelectContentID);

    public static native int XEBCurrentSelectNoteType(
            SelectContentID SelectContentID);

    public static native CoverInfo XEBSaveCoverImage(String xebdocPath);

    public static native void XEBReadSetSkin(String SkinRes, int skinEditTextColor, String SkinXebFontName, int eFontIndex, String szFontPath);

    public static native int XEBGetPaginationProgress();
}
