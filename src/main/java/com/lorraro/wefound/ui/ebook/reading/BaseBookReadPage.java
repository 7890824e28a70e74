/*
 * Runs the e-book reading screen. onCreate loads a BookInfo2 by the page id from pageTracker, then
 * builds the title bar, the command bar with its seek bar, and the ReadingView. onResume opens the
 * book file in that view while the TaskQueue drives the loading panel. The activity is also the
 * listener for the view's mark, note, page and load events, and it enables menu items and
 * command-bar buttons only when readingView.canTurnPageNow() is true. Settings, catalog and
 * note-editor screens open through pageTracker with request codes that onActivityResult dispatches
 * on. Their results come back through static fields of BaseBookReadNotePage and
 * WeFoundEnvironment.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.widget.TaskQueue;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.ui.IntentHelper;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.ebook.entity.BookInfo2;
import com.lorraro.wefound.ebook.model.BookmarkController;
import com.lorraro.wefound.ebook.widget.DefaultPageWidget;
import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.reading.CatalogElement;
import com.lorraro.wefound.reading.ReadMark;
import com.lorraro.wefound.reading.ReaderManager;
import com.lorraro.wefound.reading.ReadState;
import com.lorraro.wefound.reading.widget.PageLoadListener;
import com.lorraro.wefound.reading.widget.PageStateListener;
import com.lorraro.wefound.reading.widget.ReadMarkListener2;
import com.lorraro.wefound.reading.widget.DaoReadMarkStore;
import com.lorraro.wefound.reading.widget.ReadingView;

import java.io.File;

/**
 * Implements the reading-view listener interfaces itself. setupReadingView registers this instance
 * as the error, page and mark listener, so every callback below works directly on this activity's
 * fields.
 */
public class BaseBookReadPage extends Activity implements ReadMarkListener2,
		PageStateListener, PageLoadListener {

    /**
     * Dialog ids passed to showDialog. onCreateDialog first offers every id to pageTracker and
     * builds these locally only when pageTracker returns null. DIALOG_BOOK_FONT is built and
     * prepared by BaseBookSettingPage.
     */
    private static final int DIALOG_LOAD_ERROR = 100;
    private static final int DIALOG_BOOK_FONT = 1;
    private static final int DIALOG_BOOK_NOTEEDIT = 200;

    /**
     * Initialized in onCreate before any intent data is read, and released near the end of
     * onDestroy. The screens it opens for result come back to onActivityResult under the request
     * code given at launch.
     */
    DefaultPageWidget pageTracker = new DefaultPageWidget();
    private RelativeLayout rootLayout;

    /**
     * Attached under the page name page_bookread and wired to pageTracker in onCreate. The comment
     * menu items use it, and onDestroy releases it.
     */
    BookmarkController noteManager = new BookmarkController();

    protected BookInfo2 book;
    /**
     * Created during field initialization, so it is bound to the looper of the thread constructing
     * the activity, the main thread. The reading view, controller and menu tasks all post through
     * it.
     */
    protected Handler handler = new Handler();
    /**
     * Starts empty, then is replaced by the intent page id in onCreate or by a different id in
     * onNewIntent, where ids are compared ignoring case.
     */
    protected String bookId = "";

    /**
     * Recomputed from loadBook's result in onCreate and onNewIntent. While it is false, onResume
     * shows the load error dialog instead of opening the book.
     */
    protected boolean bookLoaded = true;
    /**
     * Selects menu_bookreadpage_2 over menu_bookreadpage in onPrepareOptionsMenu.
     * onOptionsMenuClosed resets it on every close.
     */
    boolean moreMenuMode = false;
    /**
     * Reset each time the menu is prepared and set by any item selection, so onOptionsMenuClosed
     * can tell a pick from a plain dismissal.
     */
    private boolean optionsItemSelected = false;

    // 用于显示页面内容
    protected ReadingView readingView = null;

    /**
     * Inflated once in setupReadingView and given to the note dialog as its content. onShowNote
     * rewrites its text views before each display.
     */
    private ViewGroup noteView = null;

    /**
     * Looked up in initCommandBar. updateButtonState switches each one between its enabled and
     * disabled drawable together with its enabled flag.
     */
    ImageButton catalogButton;
    ImageButton markButton;
    ImageButton commentButton;
    ImageButton settingButton;

    /**
     * Its change listener is attached only while the controls are shown. See updateProgress.
     */
    SeekBar progressSeekBar;
    TextView trackingText;

    ImageView backgroundView;
    ImageView backgroundEdgeView;

    TextView titleText;
    TextView creatorText;
    TextView loadingText;

    ProgressBar loadingProgress;
    ProgressBar loadingProgressNight;

    RelativeLayout loadingLayout;
    LinearLayout infoLayout;

    /**
     * Refreshed from the inflated menu on every onPrepareOptionsMenu. They stay null until the
     * menu is first prepared, and menu.findItem yields null for ids missing from the chosen
     * resource, hence the null checks wherever they are used.
     */
    MenuItem addBookmarkItem;
    MenuItem fontSettingItem;
    MenuItem themeSettingItem;
    MenuItem readerSettingsItem;

    MenuItem fontSizeItem;
    MenuItem viewCatalogItem;
    MenuItem addCommentItem;
    MenuItem viewCommentsItem;
    MenuItem moreItem;

    /**
     * Both listeners are built once, holding this activity, and shared by all four command buttons
     * and the seek bar.
     */
    private View.OnClickListener clickListener = new CommandBarClickListener(this);
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarProgressListener(this);

    /**
     * Tracks whether the title and command bars are shown. It is attached with the handler in
     * onCreate and detached in onDestroy.
     */
    protected ReadControlBar controller = new ReadControlBar();

    /**
     * Created in initViews. onResume and onConfigurationChanged hand it to TaskQueue as the
     * progress view.
     */
    ReadPageUpdater loadingHelper;

    /**
     * Queries through a fresh BookDao on every call. Callers treat a null result as a missing
     * book.
     */
    private BookInfo2 loadBook(String idString) {
        BookDao bookDao = new BookDao(this);
        return bookDao.getBookById(idString);
    }

    /**
     * Fills the page_num_compose resource with the current page and the page count, for example 12
     * and 340 as its two arguments. When getResources returns null the result is an empty string.
     */
    String formatPageIndicator(int currentPage, int pageCount) {
        String result = "";

        Resources res = getResources();
        if (res != null) {
            String fmt = res.getString(R.string.page_num_compose);
            fmt = String.format(fmt, (fmt != null) ? new Object[] {
                    Integer.valueOf(currentPage), Integer.valueOf(pageCount) }
                    : (Object[]) null);
            result = fmt;
        }
        return result;
    }

    /**
     * Applies one enabled flag to all menu items, and to the command-bar buttons only while the
     * controls are shown. The bookmark item's title and icon follow whether the current page is
     * marked. Comment items are forced off only when a loaded book has hasPrefix 0; otherwise,
     * including when no book is loaded, they follow the flag.
     */
    private void updateMenuState(boolean isMenuEnabled) {
        if (controller.isControlsShown()) {
            updateButtonState(isMenuEnabled);
        }
        if (null != viewCatalogItem) {
            viewCatalogItem.setEnabled(isMenuEnabled);
        }
        if (null != addBookmarkItem) {
            addBookmarkItem.setEnabled(isMenuEnabled);
            if (false == readingView.isCurrentMarked()) {
                addBookmarkItem.setTitle("增加书签").setIcon(
                        R.drawable.reading_icon_menu_mark_add);
            } else {
                addBookmarkItem.setTitle("删除书签").setIcon(
                        R.drawable.reading_icon_menu_mark_remove);
            }
            addBookmarkItem.setEnabled(isMenuEnabled);
        }
        if (null != fontSettingItem) {
            fontSettingItem.setEnabled(isMenuEnabled);
        }
        if (null != themeSettingItem) {
            themeSettingItem.setEnabled(isMenuEnabled);
        }
        if (null != fontSizeItem) {
            fontSizeItem.setEnabled(isMenuEnabled);
        }
        if (null != readerSettingsItem) {
            readerSettingsItem.setEnabled(isMenuEnabled);
        }
        if (null != moreItem) {
            moreItem.setEnabled(isMenuEnabled);
        }
        if (null != book && 0 == book.hasPrefix) {
            if (null != addCommentItem) {
                addCommentItem.setEnabled(false);
            }
            if (null != viewCommentsItem) {
                viewCommentsItem.setEnabled(false);
            }
        } else {
            if (null != addCommentItem) {
                addCommentItem.setEnabled(isMenuEnabled);
            }
            if (null != viewCommentsItem) {
                viewCommentsItem.setEnabled(isMenuEnabled);
            }
        }
    }

    /**
     * Sets each button's enabled state and matching drawable. The comment button also needs a
     * loaded book with hasPrefix exactly 1, so for any other value it stays disabled while the
     * other buttons are enabled.
     */
    private void updateButtonState(boolean isMenuEnabled) {
        if (null != catalogButton) {
            catalogButton.setEnabled(isMenuEnabled);
            catalogButton
                    .setImageResource(isMenuEnabled ? R.drawable.reading_icon_catalog
                            : R.drawable.reading_icon_catalog_disable);
        }
        if (null != markButton) {
            markButton.setEnabled(isMenuEnabled);
            // The mark button shows add or remove depending on whether the current page already
            // has a mark, in either enabled or disabled form.
            if (false == readingView.isCurrentMarked()) {
                markButton
                        .setImageResource(isMenuEnabled ? R.drawable.reading_icon_mark_add
                                : R.drawable.reading_icon_mark_add_disable);
            } else {
                markButton
                        .setImageResource(isMenuEnabled ? R.drawable.reading_icon_mark_remove
                                : R.drawable.reading_icon_mark_remove_disable);
            }
        }
        if (null != commentButton) {
            boolean enabled = isMenuEnabled && null != book && 1 == book.hasPrefix;
            commentButton.setEnabled(enabled);
            commentButton
                    .setImageResource(enabled ? R.drawable.reading_icon_comment_post
                            : R.drawable.reading_icon_comment_post_disable);
        }
        if (null != settingButton) {
            settingButton.setEnabled(isMenuEnabled);
            settingButton
                    .setImageResource(isMenuEnabled ? R.drawable.reading_icon_setting
                            : R.drawable.reading_icon_setting_disable);
        }
        if (null != progressSeekBar) {
            progressSeekBar.setEnabled(isMenuEnabled);
        }
    }

    /**
     * Adds the title_4 panel at the top of rootLayout, with its background at alpha 180 of 255
     * (about 71% opaque). It fills in the book title and author when a book is loaded and leaves
     * the panel invisible. Looking views up through the activity works because onCreate has
     * already made rootLayout the content view.
     */
    private void initTitleBar() {
        ViewGroup titleBarPanel = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.title_4, null);
        RelativeLayout.LayoutParams titleBarLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleBarPanel.getBackground().setAlpha(180);
        rootLayout.addView(titleBarPanel, titleBarLayoutParams);

        if (null != book) {
            TextView bookNameText = (TextView) findViewById(R.id.title_4_txt_1x1);
            if (null != bookNameText) {
                bookNameText.setText(book.getDisplayTitle());
            }
            TextView authorText = (TextView) findViewById(R.id.title_4_txt_2x1);
            if (null != authorText) {
                authorText.setText(book.author);
            }
        }

        titleBarPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds the command-bar panel at the bottom of the sliderBar and the seek-bar panel above it.
     * It then finds the four buttons, gives each its default icon and the shared click listener,
     * and hides the whole slider bar.
     */
    private void initCommandBar() {
        RelativeLayout sliderBar = (RelativeLayout) rootLayout
                .findViewById(R.id.sliderBar);
        ViewGroup commandBarPanel = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.cmd_bar_5, null);
        ViewGroup seekBarPanel = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.seek_bar, null);
        RelativeLayout.LayoutParams commandBarLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        commandBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        commandBarPanel.getBackground().setAlpha(180);
        // The seek-bar panel's ABOVE rule refers to this id, stacking the seek bar directly on top
        // of the command bar inside sliderBar.
        commandBarPanel.setId(1);
        sliderBar.addView(commandBarPanel, commandBarLayoutParams);
        RelativeLayout.LayoutParams seekBarLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        seekBarLayoutParams.addRule(RelativeLayout.ABOVE, 1);
        seekBarPanel.setId(2);
        sliderBar.addView(seekBarPanel, seekBarLayoutParams);

        // The buttons come from the cmd_bar_5 layout just added, so they can only be found after
        // the addView calls above.
        catalogButton = (ImageButton) findViewById(R.id.cmd_bar_imgbtn_1);
        catalogButton.setImageResource(R.drawable.reading_icon_catalog);
        catalogButton.setOnClickListener(clickListener);
        markButton = (ImageButton) findViewById(R.id.cmd_bar_imgbtn_2);
        markButton.setImageResource(R.drawable.reading_icon_mark_add);
        markButton.setOnClickListener(clickListener);
        commentButton = (ImageButton) findViewById(R.id.cmd_bar_imgbtn_3);
        commentButton.setImageResource(R.drawable.reading_icon_comment_post);
        commentButton.setOnClickListener(clickListener);
        settingButton = (ImageButton) findViewById(R.id.cmd_bar_imgbtn_4);
        settingButton.setImageResource(R.drawable.reading_icon_setting);
        settingButton.setOnClickListener(clickListener);

        // No listener is set here. updateProgress attaches seekBarListener only while the controls
        // are visible.
        progressSeekBar = (SeekBar) findViewById(R.id.seek);

        sliderBar.setVisibility(View.INVISIBLE);
    }

    private void initTrackingView() {
        trackingText = (TextView) findViewById(R.id.tracking);
    }

    /**
     * Creates loadingHelper and looks up the loading and info views. Because setupReader calls
     * this last, loadingHelper is still null during the earlier init steps.
     */
    private void initViews() {
        loadingHelper = new ReadPageUpdater(this);

        loadingLayout = (RelativeLayout) rootLayout
                .findViewById(R.id.loadingLayout);
        infoLayout = (LinearLayout) rootLayout.findViewById(R.id.infoLayout);

        backgroundView = (ImageView) findViewById(R.id.background);
        backgroundEdgeView = (ImageView) findViewById(R.id.backgroundedge);

        titleText = (TextView) findViewById(R.id.titleText);
        creatorText = (TextView) findViewById(R.id.creatorText);
        loadingText = (TextView) findViewById(R.id.loadingText);

        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        loadingProgressNight = (ProgressBar) findViewById(R.id.loading_progress_night);
    }

    /**
     * Queued on the reading view so that it runs after the reading state is saved.
     */
    final void openCatalog() {
        // The catalog is opened by CatalogOpenRunnable once the view has saved its state, not
        // directly here.
        readingView.runAfterSave(new CatalogOpenRunnable(this));
    }

    /**
     * Request code 3 returns to onActivityResult, which reloads the reader settings whatever the
     * result code.
     */
    final void openReaderSettings() {
        if (null != pageTracker) {
            pageTracker.openActivityForResult("page_bookreadsetting", null, null, null, 3);
        }
    }

    /**
     * Called by ToolbarVisibilityListener: while the task queue works, the menu items and command
     * bar are disabled; once it is empty they follow whether the reader can act.
     */
    void setToolbarVisible(boolean queueActive) {
        // The result is enabled only when the queue is idle and the view can turn pages. For
        // example, queueActive true gives false even if page turns are allowed.
        updateMenuState(!queueActive && readingView.canTurnPageNow());
    }

    @Override
    public void onBookClosed() {
    }

    @Override
    public void onBookOpened(int result) {
        // A result of -1 signals that the book failed to open.
        if (-1 == result) {
            showDialog(DIALOG_LOAD_ERROR);
        }
    }

    @Override
    public void onBitmapReady(int pageIndex, Bitmap pageBitmap) {
    }

    @Override
    public void onPageVisibility(int pageIndex, boolean visibility) {
        // Every change in page visibility re-checks, through the reading view, whether menus and
        // buttons may be used.
        updateMenuState(readingView.canTurnPageNow());
    }

    /**
     * Opens the note editor for a new mark with type 2. onEditNote uses type 1 for editing.
     */
    @Override
    public void onAddNote(ReadMark readMark) {
        if (null != readMark) {
            // open the note editor for a new note
            Intent intentNew = IntentHelper.createIntentFromProvider(this, "page_booknoteedit",
                    null, bookId, null);
            if (null != intentNew) {
                intentNew.putExtra("INTENT_KEY_DESC", readMark.getExcerpt());
                // Type 2 tells the editor this is a new note, while onEditNote sends 1. The
                // excerpt, the book title and the current page as a string go along with it.
                intentNew.putExtra("INTENT_KEY_TYPE", 2);
                intentNew.putExtra("INTENT_KEY_BOOKNAME", book.getDisplayTitle());
                intentNew.putExtra("INTENT_KEY_PAGE", String.valueOf(readingView.getCurrentPage()));
                if (null != pageTracker) {
                    // Request code 0 sends the editor's result to the case 0 branch of
                    // onActivityResult, which saves the note from BaseBookReadNotePage's static
                    // fields.
                    pageTracker.handleIntent(intentNew, 0);
                }
            }
        }
    }

    /**
     * When showing, it sets the seek bar, writes the page indicator and only then attaches
     * seekBarListener, so a listener detached by an earlier hide does not hear this programmatic
     * setProgress. When hiding, it detaches the listener. In both cases controller records the new
     * shown state last.
     */
    protected void updateProgress(boolean isMenuShown) {

        if (isMenuShown) {
            int currentPage = readingView.getCurrentPage();
            int pageCount = readingView.getPageCount();

            updateButtonState(readingView.canTurnPageNow());

            if (null != progressSeekBar) {
                // The float division keeps the fraction before scaling to the bar's max, and the
                // cast truncates. For example, page 50 of 200 with max 100 gives 0.25 * 100 = 25.
                progressSeekBar.setProgress((int) ((float) currentPage
                        / pageCount * progressSeekBar.getMax()));
                trackingText.setText(formatPageIndicator(currentPage, pageCount));
                progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
            }
        } else {
            if (null != progressSeekBar) {
                progressSeekBar.setOnSeekBarChangeListener(null);
            }
        }
        controller.setControlsShown(isMenuShown);
    }

    /**
     * The bar init steps only add and look up views. readingView is assigned in setupReadingView,
     * so the methods that read readingView work only after this sequence has run.
     */
    protected void setupReader() {
        initTitleBar();
        initCommandBar();
        initTrackingView();
        setupReadingView();
        initViews();
    }

    @Override
    public void onPageSelected(int pageIndex) {
        // Each page selection toggles the controls: hidden ones are shown with fresh progress and
        // button states, and shown ones are hidden with the seek listener removed.
        boolean show = !controller.isControlsShown();
        updateProgress(show);
    }

    @Override
    public void onEditNote(ReadMark readMark) {
        if (null != readMark) {
            // Unlike onAddNote, the mark is stored globally in WeFoundEnvironment before the
            // editor is launched with type 1.
            WeFoundEnvironment.setReadingMark(readMark);

            Intent intentEdit = IntentHelper.createIntentFromProvider(this, "page_booknoteedit",
                    null, bookId, null);
            if (null != intentEdit) {
                intentEdit.putExtra("INTENT_KEY_DESC", readMark.getExcerpt());
                intentEdit.putExtra("INTENT_KEY_TYPE", 1);
                intentEdit.putExtra("INTENT_KEY_BOOKNAME", book.getDisplayTitle());
                intentEdit.putExtra("INTENT_KEY_PAGE", String.valueOf(readingView.getCurrentPage()));
                if (null != pageTracker) {
                    pageTracker.handleIntent(intentEdit, 0);
                }
            }
        }
    }

    /**
     * Sizes the reading view from the current display metrics and orientation. When ReaderManager
     * holds a ReadState for the book's file path, it reuses that state's storage and progress and
     * registers the storage as the global reading callback, which onDestroy resets to null.
     */
    protected void setupReadingView() {
        readingView = (ReadingView) rootLayout
                .findViewById(R.id.layout_current_bookview_content);
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        readingView.applySettings(isPortrait, metrics.widthPixels,
                metrics.heightPixels);
        if (null != book) {
            ReadState readState = ReaderManager.getReadState(book.filePath);
            if (null != readState) {
                readingView.setPager(readState.storage);
                readingView.setLayoutEngine(readState.progress);
                WeFoundEnvironment.setReadingCallback(readState.storage);
            }
        }
        // Handler and listeners are attached after sizing, and this activity serves as the error,
        // page and mark listener.
        readingView.setHandler(handler);
        readingView.setErrorListener(this);
        readingView.setPageListener(this);
        readingView.setMarkListener(this);
        // Inflated with a null parent so the note dialog can take it as its content view.
        readingView.setMarkStore(new DaoReadMarkStore());
        // Inflated once. The note dialog built from it is cached, so onShowNote edits these
        // views in place before each showDialog.
        noteView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.book_read_note_view, null);
    }

    @Override
    public void onPageRemoved(int pageIndex) {
    }

    @Override
    public void onShowNote(ReadMark readMark) {
        if (null != readMark) {
            // The note dialog is created once and cached by showDialog, so its content is updated
            // through noteView's children. The local TextView below shadows the field, which is
            // why the field is reached through this.noteView.
            TextView descView = (TextView) noteView
                    .findViewById(R.id.txt_note_desc);
            descView.setText(readMark.getExcerpt());
            TextView noteView = (TextView) this.noteView
                    .findViewById(R.id.txt_note_content);
            noteView.setText(readMark.getRemark());
            showDialog(DIALOG_BOOK_NOTEEDIT);
        }
    }

    @Override
    public void onPageInserted(int pageIndex) {
        // An inserted page disables all menus and buttons until a later visibility change or queue
        // update enables them again.
        updateMenuState(false);
    }

    /**
     * Toggles the mark on the current page and returns whether the page is marked afterwards. If
     * adding returns null or removing returns false, the previous state is
     * returned.
     */
    protected boolean toggleCurrentPageMark() {
        boolean isMarked = readingView.isCurrentMarked();
        if (false == isMarked) {
            if (null != readingView.addMarkAtCurrent()) {
                isMarked = true;
            }
        } else if (true == readingView.removeMarkAtCurrent()) {
            isMarked = false;
        }
        return isMarked;
    }

    /**
     * Hides the controls, detaches the seek listener, then calls the reading view's
     * hideMenuAndReset. Back, menu opening and configuration changes all call this first.
     */
    protected void pauseReading() {
        updateProgress(false);
        readingView.hideMenuAndReset(false);
    }

    @Override
    public void onPageUpdated(int pageIndex) {
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent dataIntent) {
        // Request codes 0 to 3 come from the note editor and the three settings screens. Code 4
        // re-reads marks and jumps to a catalog element or mark left in WeFoundEnvironment. Every
        // path ends by calling the superclass.
        switch (requestCode) {

            // returned from the note editor
            case 0:
                if (Activity.RESULT_OK == resultCode) {
                    // The pending note is saved once and then cleared, so it is not repeated
                    // on later returns.
                    if (true == BaseBookReadNotePage.commentSaved) {
                        BaseBookReadNotePage.commentSaved = false;
                        readingView
                            .saveNote(BaseBookReadNotePage.commentDesc, BaseBookReadNotePage.commentText);
                    }
                } else {
                    // When the editor returns without RESULT_OK, the reading view's menu is reset
                    // the same way pauseReading does it.
                    readingView.hideMenuAndReset(false);
                }
                break;

            // returned from the font settings
            case 1:
                if (Activity.RESULT_OK == resultCode) {
                    readingView.changeFont();
                }
                break;

            // returned from the theme settings
            case 2:
                if (Activity.RESULT_OK == resultCode) {
                    readingView.changeTheme();
                }
                break;

            // returned from the reader settings
            case 3:
                // This runs for any result code, unlike the font and theme branches, which act
                // only on RESULT_OK.
                readingView.reloadSettings(null);
                break;

            case 4: {
                // Marks are reloaded on every return with this code, before any jump is attempted.
                readingView.reloadMarks();
                boolean processed = false;

                CatalogElement catalogElement = WeFoundEnvironment.getReadingCatalogElement();
                // A catalog element takes precedence. When both it and a mark are set, only the
                // element is used, but the shared state is still cleared.
                if (null != catalogElement) {
                    readingView.gotoCatalog(catalogElement);
                    processed = true;
                } else {
                    ReadMark mark = WeFoundEnvironment.getReadingMark();
                    if (null != mark) {
                        readingView.gotoMark(mark);
                        processed = true;
                    }
                }
                if (processed) {
                    // State is cleared only after a jump, so when neither value is set it is left
                    // untouched.
                    WeFoundEnvironment.clearReadingState();
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, dataIntent);
    }

    @Override
    public void onBackPressed() {
        // Back first closes visible controls or the reader's menu. With nothing shown and page
        // turns allowed, it pauses, resets touch and queues FinishRunnable to run after the save.
        // While page turns are not allowed, back does nothing.
        if (controller.isControlsShown() || readingView.isMenuShowing()) {
            pauseReading();
        } else if (readingView.canTurnPageNow()) {
            pauseReading();
            readingView.resetTouch();
            readingView.runAfterSave(
                    new FinishRunnable(this));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Work happens only while the TaskQueue is enabled; otherwise only the superclass call
        // runs. Reading is paused, and loadingHelper is registered as the progress view with its
        // panel hidden, before the superclass handles the change. The view is then laid out again
        // at the new size.
        boolean queueEnabled = TaskQueue.isEnabled();
        if (queueEnabled) {
            pauseReading();
            readingView.resetTouch();

            if (null != loadingHelper) {
                loadingHelper.setPanelShown(false);
                TaskQueue.setProgressView(loadingHelper);
            }
        }
        super.onConfigurationChanged(newConfig);

        if (queueEnabled) {
            boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            AppLog.debug((isPortrait) ? "PORTRAIT" : "LANDSCAPE");

            final DisplayMetrics metrics = new DisplayMetrics();
            // The metrics are read after the superclass call, right before the layout pass that
            // uses them.
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // A pending note is saved ahead of the re-layout at the new size, and then
            // cleared.
            if (true == BaseBookReadNotePage.commentSaved) {
                BaseBookReadNotePage.commentSaved = false;
                readingView.saveNoteAndApplyDisplay(
                        BaseBookReadNotePage.commentDesc, BaseBookReadNotePage.commentText,
                        isPortrait, metrics.widthPixels, metrics.heightPixels);
            } else {
                readingView.applyDisplay(isPortrait, metrics.widthPixels,
                        metrics.heightPixels);
            }
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag and FEATURE_NO_TITLE must come before setContentView, because
        // Android rejects requestWindowFeature once content has been set.
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // rootLayout is null on a fresh instance, so the page layout is inflated here once per
        // instance.
        if (null == rootLayout) {
            LayoutInflater inflater = LayoutInflater.from(this);
            rootLayout = (RelativeLayout) inflater.inflate(
                    R.layout.book_read_page, null);
        }
        setContentView(rootLayout);

    	// pageTracker must be initialized before getIntentPageId is read below.
    	pageTracker.initialize("page_bookread", this);

        noteManager.attach(this, "page_bookread");
        noteManager.setPageHandler(pageTracker);

    	bookId = pageTracker.getIntentPageId();
        // A null book is allowed here. The title bar is then left blank, and bookLoaded makes
        // onResume show the load error dialog.
        book = loadBook(bookId);

        bookLoaded = (null != book);
        setupReader();
        // Attached only after setupReader, so the controller gets the views built above along with
        // the shared handler.
        controller.attach(this, handler);
        // The queue's listener; onResume and onConfigurationChanged set loadingHelper as its
        // progress view while loading or re-laying out.
        TaskQueue.setListener(new ToolbarVisibilityListener(this));
    }

    @Override
	protected Dialog onCreateDialog(int id) {
        // pageTracker gets the first chance for every id, including the local ones. Only a null
        // answer falls through to the font, load error and note dialogs here, and any other id
        // returns null.
        Dialog retDlg = null;

        if (null != pageTracker) {
            retDlg = pageTracker.createDialog(id);
            if(null != retDlg) {
                return retDlg;
            }
        }

        if (DIALOG_BOOK_FONT == id) {
            retDlg = BaseBookSettingPage.createDialog(id, this);
        } else {
            switch (id) {
                case DIALOG_LOAD_ERROR: {
                    // The negative button and cancelling the dialog both go to listeners built
                    // with this activity, so the load error has two exits.
                    retDlg = new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.title_open_error)
                            .setMessage(R.string.warning_book_not_exist)
                            .setNegativeButton(R.string.dialog_confirm_exit,
                                    new FinishOnClickListener(this))
                            .setOnCancelListener(
                                    new FinishOnCancelListener(this)).create();
                    break;
                }
                case DIALOG_BOOK_NOTEEDIT: {
                    // Built around the shared noteView. Since showDialog caches the dialog, this
                    // runs once per activity, and later displays reuse it with fresh text from
                    // onShowNote.
                    retDlg = new AlertDialog.Builder(this)
                            .setIcon(R.drawable.common_icon_expand)
                            .setTitle("记事本")
                            .setView(noteView)
                            .setPositiveButton("确定",
                                    new PanelHideClickListener(this))
                            .setNeutralButton("编辑",
                                    new PageRefreshClickListener(this))
                            .setNegativeButton("删除",
                                    new PageActionClickListener(this)).create();
                    break;
                }
            }
        }
        return retDlg;
    }

    @Override
	protected void onDestroy() {
        // Teardown order: controller, loading helper, then the global reading callback set in
        // setupReadingView is reset to null, then the reading view, noteManager and pageTracker,
        // and finally the superclass.
        if (null != controller) {
            controller.detach();
        }
        if (null != loadingHelper) {
            loadingHelper.refreshPageImage();
        }
        WeFoundEnvironment.setReadingCallback(null);
        if (null != readingView) {
        	readingView.release();
        }

        noteManager.release();
        pageTracker.release();

        super.onDestroy();
    }

    @Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Switches books only when the view can turn pages and the id differs ignoring case. For
        // example, a current id abc and a new id ABC count as the same book and nothing happens. A
        // new id arriving while the view is busy is dropped, and getIntent keeps returning the
        // previous intent.
        if (null != intent) {
            String idString = intent.getStringExtra("id");
            if (null != idString) {
                boolean isReusable = (true == readingView.canTurnPageNow());
                if ((true == isReusable)
                        && (null == bookId || false == idString.equalsIgnoreCase(bookId))) {
                    readingView.resetTouch();

                    setIntent(intent);
                    // The old book is closed here and only the title bar is refreshed. Android
                    // calls onResume after onNewIntent, and onResume opens the new book because
                    // isBookOpen is then false, or shows the load error when bookLoaded is false.
                    readingView.closeBook();
                    bookId = idString;
                    book = loadBook(bookId);
                    bookLoaded = (null != book);

                    if (bookLoaded) {
                        TextView bookNameText = (TextView) findViewById(R.id.title_4_txt_1x1);
                        if (null != bookNameText) {
                            bookNameText.setText(book.getDisplayTitle());
                        }
                        TextView authorText = (TextView) findViewById(R.id.title_4_txt_2x1);
                        if (null != authorText) {
                            authorText.setText(book.author);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Set before the busy check, so onOptionsMenuClosed treats even a swallowed tap as a pick.
        optionsItemSelected = true;
        boolean handled;
        int itemId = item.getItemId();
        // While page turns are not allowed, every item is consumed with true and no action runs.
        // Otherwise the matched action runs and the superclass result is returned.
        if (false == readingView.canTurnPageNow()) {
            handled = true;
        } else {
            switch (itemId) {
                case R.id.menuitem_view_catalog: {
                    openCatalog();
                    break;
                }
                case R.id.menuitem_add_bookmark: {
                    // The title and icon follow the mark state after the toggle. If toggling
                    // fails, the previous state is shown unchanged.
                    if (toggleCurrentPageMark()) {
                        addBookmarkItem.setTitle("删除书签").setIcon(
                                R.drawable.reading_icon_menu_mark_remove);
                    } else {
                        addBookmarkItem.setTitle("增加书签").setIcon(
                                R.drawable.reading_icon_menu_mark_add);
                    }
                    break;
                }
                case R.id.menuitem_add_comment: {
                    if (null != pageTracker) {
                        noteManager.openCommentEdit(pageTracker.getIntentPageId(), pageTracker.getIntentPageName());
                    }
                    break;
                }
                case R.id.menuitem_view_comments: {
                    if (null != pageTracker) {
                        noteManager.openBookComment(pageTracker.getIntentPageId(), pageTracker.getIntentPageName());
                    }
                    break;
                }
                case R.id.menuitem_reader_settings: {
                    openReaderSettings();
                    break;
                }
                case R.id.menuitem_more: {
                    if (null != handler) {
                        // The lock task is posted to run after this callback returns, not inline.
                        handler.post(new MenuLockTask(this));
                    }
                    break;
                }
                case R.id.menuitem_font_size: {
                    showDialog(DIALOG_BOOK_FONT);
                    break;
                }
                case R.id.menuitem_theme_setting: {
                    if (null != pageTracker) {
                        // The request codes 1, 2 and 3 passed to openActivityForResult match the font, theme
                        // and reader settings cases in onActivityResult.
                        pageTracker.openActivityForResult("page_bookthemesetting", null, null, null, 2);
                    }
                    break;
                }
                case R.id.menuitem_font_setting: {
                    if (null != pageTracker) {
                        pageTracker.openActivityForResult("page_bookfontsetting", null, null, null, 1);
                    }
                    break;
                }
                default:
                    break;
            }
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        // MenuUnlockTask is posted only when the more menu was dismissed without a pick.
        if (true == moreMenuMode && false == optionsItemSelected) {
            if (null != handler) {
                handler.post(new MenuUnlockTask(this));
            }
        }
        // Cleared on every close, so the next opening inflates the normal resource unless more
        // mode is set again first.
        moreMenuMode = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // Listeners are set on every display because the dialogs are cached between shows. The
        // note dialog gets both a dismiss and a cancel listener, and both route back to this
        // activity.
        switch (id) {
            case DIALOG_BOOK_FONT: {
                dialog.setOnDismissListener(new PageDismissRefresher(this));
                BaseBookSettingPage.prepareDialog(id, this, dialog);
                break;
            }
            case DIALOG_BOOK_NOTEEDIT: {
                dialog.setOnDismissListener(new PageDismissHider(this));
                dialog.setOnCancelListener(new PanelHideCancelListener(this));
                break;
            }

        }
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        pauseReading();
        optionsItemSelected = false;
        menu.clear();

        int menuId = (true == moreMenuMode) ? R.menu.menu_bookreadpage_2
                                        : R.menu.menu_bookreadpage;
        getMenuInflater().inflate(menuId, menu);

        addCommentItem = menu.findItem(R.id.menuitem_add_comment);
        viewCommentsItem = menu.findItem(R.id.menuitem_view_comments);
        viewCatalogItem = menu.findItem(R.id.menuitem_view_catalog);
        fontSizeItem = menu.findItem(R.id.menuitem_font_size);
        readerSettingsItem = menu.findItem(R.id.menuitem_reader_settings);

        addBookmarkItem = menu.findItem(R.id.menuitem_add_bookmark);
        fontSettingItem = menu.findItem(R.id.menuitem_font_setting);
        themeSettingItem = menu.findItem(R.id.menuitem_theme_setting);

        moreItem = menu.findItem(R.id.menuitem_more);

        if (false == readingView.canTurnPageNow()) {
            if (null != addBookmarkItem) {
                addBookmarkItem.setEnabled(false);
            }
            if (null != fontSettingItem) {
                fontSettingItem.setEnabled(false);
            }
            if (null != themeSettingItem) {
                themeSettingItem.setEnabled(false);
            }
            if (null != viewCatalogItem) {
                viewCatalogItem.setEnabled(false);
            }
            if (null != fontSizeItem) {
                fontSizeItem.setEnabled(false);
            }
            if (null != readerSettingsItem) {
                readerSettingsItem.setEnabled(false);
            }
            if (null != addCommentItem) {
                addCommentItem.setEnabled(false);
            }
            if (null != viewCommentsItem) {
                viewCommentsItem.setEnabled(false);
            }
            if (null != moreItem) {
                moreItem.setEnabled(false);
            }
        } else {
            if (null != viewCatalogItem) {
                viewCatalogItem.setEnabled(true);
            }
            if (null != addBookmarkItem) {
                addBookmarkItem.setEnabled(true);
            }
            if (null != fontSettingItem) {
                fontSettingItem.setEnabled(true);
            }
            if (null != themeSettingItem) {
                themeSettingItem.setEnabled(true);
            }
            if (null != fontSizeItem) {
                fontSizeItem.setEnabled(true);
            }
            if (null != readerSettingsItem) {
                readerSettingsItem.setEnabled(true);
            }
            if (null != addCommentItem) {
                addCommentItem.setEnabled(true);
            }
            if (null != viewCommentsItem) {
                viewCommentsItem.setEnabled(true);
            }
            if (null != moreItem) {
                moreItem.setEnabled(true);
            }
            if (null != addBookmarkItem) {
                if (false == readingView.isCurrentMarked()) {
                    addBookmarkItem.setTitle("增加书签").setIcon(
                            R.drawable.reading_icon_menu_mark_add);
                } else {
                    addBookmarkItem.setTitle("删除书签").setIcon(
                            R.drawable.reading_icon_menu_mark_remove);
                }
            }
        }

        // Checked after both branches, so hasPrefix 0 always wins for the two comment items,
        // whatever the page-turn state.
        if (null != book && 0 == book.hasPrefix) {
            if (null != addCommentItem) {
                addCommentItem.setEnabled(false);
            }
            if (null != viewCommentsItem) {
                viewCommentsItem.setEnabled(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
	protected void onResume() {
        super.onResume();
        // Controls always start hidden on resume. Nothing more happens unless both the database
        // and external storage report ready.
        controller.setControlsShown(false);

        if (true == WeFoundEnvironment.ensureDatabaseReady(this)
                && true == WeFoundEnvironment.ensureExternalStorageReady(this)) {
            if (false == bookLoaded) {
                showDialog(DIALOG_LOAD_ERROR);
            } else {
                boolean shouldLoadBook = true;
                try {
                    // Any failure while checking the file counts as a missing file and shows the
                    // load error dialog.
                    File file = new File(book.filePath);
                    shouldLoadBook = file.exists();
                    if (false == shouldLoadBook) {
                        showDialog(DIALOG_LOAD_ERROR);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showDialog(DIALOG_LOAD_ERROR);
                    return;
                }

                // Reaching here means the file exists. On later resumes with the book already
                // open, only touch is reset.
                if (true == shouldLoadBook) {
                    readingView.resetTouch();
                    if (false == readingView.isBookOpen()) {
                        if (null != loadingHelper) {
                            // The loading panel is shown and registered as the queue's progress
                            // view before setBook, so loading progress has a view to report to.
                            // EmptyReadTask is then posted under -1.
                            loadingHelper.setPanelShown(true);
                            TaskQueue.setProgressView(loadingHelper);
                        }

                        readingView.setBook(book);
                        TaskQueue.post(-1, new EmptyReadTask(this));
                    }
                }
            }
        }
    }
}
