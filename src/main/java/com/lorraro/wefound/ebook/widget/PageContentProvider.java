/*
 * Loads the content for each named page of the reader UI, choosing by page id between the local
 * book database, a book file's catalog and a remote book API, and adds action sections such as
 * refresh, search, share and read to the results. The library's sort order and selected item are
 * kept in default shared preferences. onOpenPage stores the selected key for page_lib, doLoadPage
 * reads it back when loading from the start, and applyResult jumps the adapter to it on a first
 * load. showLoadingPages pushes blank placeholder entries through applyResult before the real data
 * arrives.
 */
package com.lorraro.wefound.ebook.widget;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.model.BookContent;
import com.lorraro.wefound.model.ChapterEntry;
import com.lorraro.wefound.model.Section;
import com.lorraro.wefound.ebook.dal.BookApi;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.reading.BookReader;
import com.lorraro.wefound.reading.Catalog;
import com.lorraro.wefound.reading.ReaderManager;
import com.lorraro.wefound.widget.BasePageLoader;
import com.lorraro.wefound.widget.PageRequest;
import com.lorraro.wefound.widget.LoadMoreAdapter;

import java.util.List;

/**
 * 页面内容加载（本地，网络）
 */
public class PageContentProvider extends BasePageLoader {
    //定义每页大小
    private final int pageSize = 8;

    //页面加载结果处理
    @Override
    protected int applyResult(boolean needUpdate, String pageId, String info, String backPage, Object newValue) {
        // The base class's flag is returned unchanged. The selection is restored only when that
        // flag is not -1, this is a first load, and the renderer is a LoadMoreAdapter.
        int flag = super.applyResult(needUpdate, pageId, info, backPage, newValue);
        if (flag != -1 && firstLoad && renderer != null && renderer instanceof LoadMoreAdapter) {
            LoadMoreAdapter adapter = (LoadMoreAdapter) renderer;
            //恢复图书馆中选中的项目
            if (pageId.equalsIgnoreCase("page_lib") || pageId.equalsIgnoreCase("page_bookdeleting")) {
                // The library and its deleting page share the selection key that onOpenPage
                // stores for page_lib.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                if (sp != null) {
                    // When nothing has been stored, the empty-string default is passed to jumpTo.
                    adapter.jumpTo(sp.getString("page_lib_selecteditem","") );
                }
            } else if (pageId.equalsIgnoreCase("page_web")) {
                // The web page gets a null key rather than a stored one.
                adapter.jumpTo(null);
            }
        }
        return flag;
    }

    //重新设置最后一项的结束位置
    protected void refreshLastItem(BookContent bc) {
        if (bc != null) {
            // A null book, a null chapter list or an empty chapter list leaves everything
            // untouched.
            List<ChapterEntry> chapters = bc.getChapters();
            if (chapters != null && chapters.size() >= 1) {
                //取得最后一个章节
                ChapterEntry entry = chapters.get(chapters.size() - 1);
                if (entry != null) {
                    // Collapses the last entry so that its end equals its start; for example, a
                    // start of 12 gives an end of 12.
                    entry.setEndPosition(entry.getStartPosition());
                }
            }
        }

    }

    // 设置最后一项的级别
    protected void setLastItemValue(BookContent bc, int type) {
        if (bc != null) {
            List<ChapterEntry> chapters = bc.getChapters();
            if (chapters != null && chapters.size() >= 1) {
                //取得最后一个章节
                ChapterEntry entry = chapters.get(chapters.size() - 1);
                if (entry != null) {
                    // page_download_deleting calls this with 100 to tag its last entry.
                    entry.setLevel(type);
                }
            }
        }
    }

    // 获取最后一项的级别
    protected int getLastItemType(BookContent bc) {
        if (bc != null) {
            List<ChapterEntry> chapters = bc.getChapters();
            if (chapters != null && chapters.size() >= 1) {
                //取得最后一个章节
                ChapterEntry entry = chapters.get(chapters.size() - 1);
                // The result picks which note sections doLoadPage adds for generic network pages.
                return entry.getLevel();
            }
        }

        // 2 is the fallback when there is no content or no chapters. It matches the level
        // showLoadingPages gives its placeholders and lands in the default branch of doLoadPage's
        // switch.
        return 2;
    }

    //设置图书馆的排序方式并保存
    @Override
    public void setSortType(String url) {
        // Only the library and its deleting page read and persist the sort order. Other pages
        // leave sp null, so their sort type is never saved.
        SharedPreferences sp = null;
        if (sourceId.equalsIgnoreCase("page_lib") || sourceId.equalsIgnoreCase("page_bookdeleting")) {
            sp = PreferenceManager.getDefaultSharedPreferences(activity);
        }
        if (url == null || url.length() == 0) {
            if (sp != null) {
                // An empty or null url restores the saved order, or sort_default if none was
                // saved. The value is then written back, even when it is unchanged.
                sortType = sp.getString("page_lib_sorttype","sort_default");
            } else {
                sortType = "sort_default";
            }
        } else {
            sortType = url;
        }
        if (sp != null) {
            sp.edit().putString("page_lib_sorttype", sortType).commit();
        }

    }

    //以空白图书项填充页面
    public void showLoadingPages(String targetpageId, String action, String info, int count) {
        // Setting firstLoad here lets applyResult restore the saved selection once the
        // placeholders are applied.
        firstLoad = true;
        //构建一个空的图书内容对象
        BookContent bc = new BookContent();
        //构建一个空的图书项
        ChapterEntry entry = new ChapterEntry();
        //增加对象
        for (int i = 0; i < count; i++) {
            BookInfo2 item = new BookInfo2();
            // All placeholders go into a single entry. For example, a count of 5 gives five blank
            // items, with start and end positions both 5.
            entry.addEntry(item);
        }
        entry.setLevel(2);
        entry.setStartPosition(count);
        entry.setEndPosition(count);
        //将章节增加到图书中
        bc.addChapter(entry);
        //填充
        applyResult(true, targetpageId, action, info, bc);
    }

    //记录或清除图书馆中选中的项目
    @Override
    public void onOpenPage(String targetpageId, String action, String info,String errorinfo) {
        // The base handling runs first; the selection bookkeeping comes after it.
        super.onOpenPage(targetpageId, action, info,errorinfo);
        if (targetpageId.equalsIgnoreCase("page_lib")) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            if (sp != null && renderer != null && renderer instanceof LoadMoreAdapter) {
                LoadMoreAdapter adapter = (LoadMoreAdapter) renderer;
                // The stored key comes from the adapter's resolveKey for the errorinfo argument.
                // The next load from offset 0 uses it as the jump target.
                sp.edit().putString("page_lib_selecteditem", adapter.resolveKey(errorinfo)).commit();
            }
        } else if (targetpageId.equalsIgnoreCase("page_first") && info.equalsIgnoreCase("page_lib")) {
            //清理存储的项目
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            if (sp != null) {
                // Leaving the library for page_first clears the key, so the next library load does
                // not jump to the old item.
                sp.edit().putString("page_lib_selecteditem", "").commit();
            }
        }
    }

    // 加载页面内容
    @Override
    public Object doLoadPage(Activity activity, PageRequest request) {
        // A missing request or page id yields null before any database or network work.
        if (request == null || request.pageId == null) {
            return null;
        }

        Object newValue = null;
        String from = request.pageId;
        // The home page shows pageSize (8) thumbnails, newest load time first.
        if (from.equalsIgnoreCase("page_first")) {
            //首页：按加载时间倒序取图书
            newValue = new BookDao(activity).getThumbBooks("sort_by_loadtime_reverse", true, pageSize);
        } else if (from.equalsIgnoreCase("page_bookcatalog")) {    //图书目录
            com.lorraro.wefound.ebook.entity.BookInfo2 info = new BookDao(activity).getBookById(request.target);
            if (info != null) {
                BookReader reader = ReaderManager.getReader(info.filePath);
                // The catalog is read and the reader is closed before its elements are returned. A
                // missing book, reader or catalog returns null here and does not fall through.
                if (reader != null && reader.open(info.filePath)) {
                    Catalog catalog = reader.getCatalog();
                    reader.close();
                    if (catalog != null) {
                        return catalog.getElements();
                    }
                }
            }
            return null;
        } else if (from.equalsIgnoreCase("page_bookmark") || from.equalsIgnoreCase("page_bookmarkdeleting")) {//显示所有书签
            // Each mark list is fetched with a type code of 1, 2 or 3, for bookmarks, highlights
            // and notes, newest position first.
            newValue = new BookDao(activity).getReadMarks(request.target, 1, "sort_by_position_reverse");
        } else if (from.equalsIgnoreCase("page_bookbright") || from.equalsIgnoreCase("page_bookbrightdeleting")) {//显示所有高亮
            newValue = new BookDao(activity).getReadMarks(request.target, 2, "sort_by_position_reverse");
        } else if (from.equalsIgnoreCase("page_booknote") || from.equalsIgnoreCase("page_booknotedeleting")) {//显示所有笔记
            newValue = new BookDao(activity).getReadMarks(request.target, 3, "sort_by_position_reverse");
        }else if (from.equalsIgnoreCase("page_lib") || from.equalsIgnoreCase("page_bookdeleting")) {        //图书馆：分页查询图书
            BookDao dao = new BookDao(activity);
            if (request.param != null && request.param.length() > 0) {
                if (request.sortType == null || request.sortType.length() == 0) {
                    // The default sort is written into the request itself, so later code that
                    // reads request.sortType sees it too.
                    request.sortType = "sort_default";
                }
                // param must be a decimal integer, or Integer.parseInt throws
                // NumberFormatException. Only 0 looks up the stored selection; for example, "30"
                // queries with a page size of 30 and no key.
                int key = Integer.parseInt(request.param);
                String keyValue = null;
                //从头加载时定位到上次选中的项目
                if (key == 0) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                    if (sp != null) {
                        keyValue = sp.getString("page_lib_selecteditem", "");
                    }
                }
                newValue = dao.queryBookPage(request.sortType, key, 30, keyValue);
            } else {
                // Without param, the query starts at 0 with no selection key. In this branch the
                // sort type is passed as the request gives it.
                newValue = dao.queryBookPage(request.sortType, 0, 30, null);
            }
        } else if (from.equalsIgnoreCase("page_download")) {//下载管理界面
            if (request.sortType == null || request.sortType.length() == 0) {
                request.sortType = "sort_default";
            }
            newValue = new BookDao(activity).getDownloadingBooks(request.sortType);
        } else if (from.equalsIgnoreCase("page_download_deleting")) {//下载删除界面
            if (request.sortType == null || request.sortType.length() == 0) {
                request.sortType = "sort_default";
            }
            newValue = new BookDao(activity).getDownloadingBooks(request.sortType);
            // The cast assumes the DAO returns a BookContent. The last entry's level is set to 100
            // for the deleting view.
            setLastItemValue((BookContent) newValue, 100);
        } else if (from.equalsIgnoreCase("page_bookdetail") || from.equalsIgnoreCase("page_bookdownloaddetail")) {    //图书详情
            BookContent summary = new BookDao(activity).getBookSummary(request.target);
            if (summary != null) {
                if (from.equalsIgnoreCase("page_bookdownloaddetail")) {
                    // The first action section is 10003 (downloading) on the download detail page
                    // or 10001 (read) otherwise, followed by 10002 (share). If there is no
                    // summary, the method falls through and returns null.
                    summary.addHighlight(new Section(10003, activity.getString(R.string.info_downloading), true, request.target));
                } else {
                    summary.addHighlight(new Section(10001, activity.getString(R.string.info_read), true, request.target));
                }
                summary.addHighlight(new Section(10002, activity.getString(R.string.info_share), true, request.target));
                return summary;
            }
        } else if (from.equals("page_search")) {        //图书馆中搜索图书
            // This id and the ones below are matched case-sensitively with equals, unlike the
            // equalsIgnoreCase checks above.
            return new BookDao(activity).searchBooks(request.target, request.field);
        } else if (from.equals("page_web_search")) {                            //网络上搜索图书
            BookApi api = new BookApi(activity);
            if (request.param != null && request.param.length() > 0) {
                // A non-empty param is fetched as-is, taking precedence over the target and field
                // search.
                newValue = api.fetchBook(request.param);
            } else {
                newValue = api.fetchByField(request.target, request.field);
            }
            if (newValue != null) {
                ((BookContent) newValue).addNote(new Section(1004, activity.getString(R.string.info_refresh), false, request.target));
            }
        } else if (from.equals("page_hotrmd")) {                    //热门推荐
            newValue = new BookApi(activity).fetchDefault();
            // The helper tolerates a null result, so a failed fetch reaches the final return as
            // null.
            refreshLastItem(((BookContent) newValue));
        } else if (from.equals("page_store")) {                    //书城首页
            newValue = new BookApi(activity).fetchHome();
            if (newValue != null) {
                ((BookContent) newValue).addNote(new Section(1004, activity.getString(R.string.info_refresh), false, request.target));
                ((BookContent) newValue).addNote(new Section(1005, activity.getString(R.string.info_search), false, null));
            }
        } else if (from.equals("page_web_bookcomment")) {    //远程图书评论
            BookApi api = new BookApi(activity);
            int key = 1;
            if (request.param != null) {
                if (request.param.length() > 0) {
                    // A non-null but empty param keeps page 1. The page size is 20.
                    key = Integer.parseInt(request.param);
                }
                newValue = api.fetchBookPage(request.target, request.extra, key, 20);
            } else if (request.target != null && request.target.startsWith("http")) {
                // With no param, an http target is fetched as a whole book; otherwise
                // fetchBookPage gets -1 for both page and size.
                newValue = api.fetchBook(request.target);
            } else {
                newValue = api.fetchBookPage(request.target, request.extra, -1,-1);
            }
            if (newValue != null) {
                ((BookContent) newValue).addNote(new Section(1004, activity.getString(R.string.info_refresh), false, request.target));
                if (request.param != null && key > 0) {
                    //下一页的页码
                    Section nextPage = new Section(4, null, false, request.target);
                    // The next-page section (id 4) holds key + 1; for example, param "3" stores
                    // "4". It is added only when param was given and key is positive.
                    nextPage.setContent(String.valueOf(key + 1));
                    ((BookContent) newValue).addNote(nextPage);
                }
            }

        } else if (from.equals("page_web_bookread")) {                //远程图书阅读
            newValue = new BookApi(activity).fetchBook(request.target);
            if (newValue != null) {
                ((BookContent) newValue).addNote(new Section(1004, activity.getString(R.string.info_refresh), false, request.target));
            }
        } else {                                        //其他网络页面
            BookApi api = new BookApi(activity);
            if (request.param != null && request.param.length() > 0) {
                newValue = api.fetchBook(request.param);
            } else {
                newValue = api.fetchBook(request.target);
            }
            if (newValue != null) {
                // The last chapter's level picks the notes. Level 6 gets share, view comment, edit
                // comment and refresh; level 7 gets refresh only; anything else, including 2 for
                // empty content, gets refresh and search.
                int type = this.getLastItemType(((BookContent) newValue));
                switch (type) {
                    case 6:
                        ((BookContent) newValue).addNote(new Section(10002, activity.getString(R.string.info_share), false, null));
                        ((BookContent) newValue).addNote(new Section(2, activity.getString(R.string.info_viewcomment), false, null));
                        ((BookContent) newValue).addNote(new Section(3, activity.getString(R.string.info_editcomment), false, null));
                        ((BookContent) newValue).addNote(new Section(1004, activity.getString(R.string.info_refresh), false, request.target));
                        break;
                    case 7:
                        ((BookContent) newValue).addNote(new Section(1004, activity.getString(R.string.info_refresh), false, request.target));
                        break;
                    default:
                        ((BookContent) newValue).addNote(new Section(1004, activity.getString(R.string.info_refresh), false, request.target));
                        ((BookContent) newValue).addNote(new Section(1005, activity.getString(R.string.info_search), false, null));
                        break;
                }
            }
        }
        // Branches without their own return end here, and give null when nothing was loaded.
        return newValue;
    }
}
