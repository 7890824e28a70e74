/*
 * Displays a book as page bitmaps and animates page turns in one of two modes: a corner curl drawn
 * by a PageCurlView, or a horizontal slide of the current page between its neighbours. It also
 * shows bookmark icons and a popup menu for highlights and notes. setBook needs a pager and
 * layoutEngine, and then posts an open task to TaskQueue. renderPage moves the layout engine to a
 * page, has the pager draw it into a reused bitmap, and adds a header and a mark icon on top.
 * onDraw chooses a drawing path from animationType and the state flags, holding bitmapLock.
 * stateLock with stateCondition lets a page-turn thread block in waitUntilReady until onDraw,
 * clearAnimation or stopPageTurn calls signalReady.
 */
package com.lorraro.wefound.reading.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Scroller;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.CrashReporter;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.ebook.entity.BookInfo2;
import com.lorraro.wefound.reading.BookStorage;
import com.lorraro.wefound.reading.CatalogElement;
import com.lorraro.wefound.reading.ProgressTracker;
import com.lorraro.wefound.reading.ReadMark;
import com.lorraro.wefound.reading.ReadMarkStore;
import com.lorraro.wefound.log.AppLog;
import com.lorraro.widget.AnimatedDrawableWrapper;
import com.lorraro.widget.PageCurlView;
import com.lorraro.widget.PositionAnimation;
import com.lorraro.widget.TaskItem;
import com.lorraro.widget.TaskQueue;
import com.lorraro.widget.TouchHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as its own click listener, so every popup button is routed to onClick.
 */
public class ReadingView extends View implements View.OnClickListener {
	boolean isPortrait = true;
	/**
	 * Default screen size until setScreenSize replaces it; at first pageWidth equals this full
	 * width, with no strip reserved for the spine.
	 */
	private int screenWidth = 540;
	private int screenHeight = 960;
	BookInfo2 book = null;
	private Bitmap backgroundBitmap;
	private String title;
	private Bitmap spineBitmap;
	boolean isBookOpen;
	PageLoadListener pageListener;
	PageStateListener errorListener;
	ReadMarkStore markStore;
	/**
	 * Page numbers that carry a bookmark, boxed as Integer; removal loops elsewhere delete every
	 * copy because the same page can be added more than once.
	 */
	ArrayList markedPages;
	/**
	 * Marks loaded from markStore in position order; applyPendingMarks removes each one once its
	 * page can be computed.
	 */
	List sortedMarks = null;
	ItemSelectListener settingsListener;
	private ReadMarkListener bookmarkListener;
	ReadMarkListener2 markListener;
	ReadingSettings settings;
	/**
	 * Empty array used only as a monitor, so settings are not reloaded while prepareDisplayState
	 * reads them.
	 */
	byte[] settingsLock;

	// Rendering
	private TouchHandler gestureDetector;
	private Paint textPaint;
	private Drawable dividerDrawable;
	private Drawable markIcon;
	Animation markShowAnimation;
	private Animation markHideAnimation;
	private AnimatedDrawableWrapper markShowDrawer;
	private AnimatedDrawableWrapper markHideDrawer;
	PageCurlView pageCurl;

	// Core state
	BookStorage pager;
	ProgressTracker layoutEngine;

	// Pages
	int pageWidth;
	int pageHeight;
	/**
	 * One-based index of the page shown now; renderPage treats 0 and pageCount + 1 as blank pages.
	 */
	int pageIndex;
	int pageCount;
	/**
	 * The current page and its two neighbours are rendered bitmaps; animFrame aliases one of them,
	 * namely the still image drawn when a curl ends.
	 */
	Bitmap currentPage;
	Bitmap nextPage;
	Bitmap prevPage;
	Bitmap animFrame;
	Bitmap spareBitmap;

	// Interaction
	float zoom;
	boolean isTurning;
	/**
	 * Horizontal drag offset in slide mode, added to the fling translation in drawFlipFrame.
	 */
	float scrollX;
	float scrollY;
	float flingVelocity;
	float touchDownX;
	float touchDownY;
	/**
	 * Second copies of the five touch values; swapPageOffsets exchanges them with the live ones.
	 */
	float savedScrollX;
	float savedScrollY;
	float savedVelocity;
	float savedTouchDownX;
	float savedTouchDownY;

	// Threading
	private final Lock stateLock;
	private final Condition stateCondition;
	/**
	 * False from markBusy or startPageTurn until signalReady; guarded by stateLock.
	 */
	private boolean isReady;
	Handler handler;
	boolean isCancelled;
	int frameDelay;
	/**
	 * Taken from settings.pageTurnEffect: 1 selects the curl path in onDraw, 0 the slide path, and
	 * any other value draws no page at all.
	 */
	int animationType;
	boolean isAnimating;
	boolean isFlinging;
	Animation flingAnimation;
	private Transformation transformation;
	boolean isDragging;
	boolean isBusy;
	/**
	 * In curl mode this draws the current curl state without advancing it. In slide mode it is
	 * passed to drawPages as secondaryPage, so scrollX is applied and both neighbours are always
	 * drawn.
	 */
	boolean isFrozen;
	/**
	 * True while a text selection is active; dismissMenuAndReset clears the selection only when
	 * this is set.
	 */
	boolean hasPendingMark;
	ReadMark selectedMark;

	// Touch
	private float touchStartX;
	private float touchStartY;
	private int highlightColor;

	// State flags
	boolean isRestoreAnimating;
	boolean isNextAnimating;
	private final Animation.AnimationListener animationListener;

	private int headerTextSize;
	/**
	 * Monitor that stopPageTurn notifies, so the page thread is woken if it is waiting on it.
	 */
	byte[] drawLock;
	boolean isInterrupted;
	byte[] bitmapLock;
	/**
	 * Body of the thread that startPageTurn starts under the name "turnPage".
	 */
	protected final Runnable pageRunnable;
	private Thread pageThread;
	/**
	 * Removed from the handler in release so that it no longer runs once the view is torn down.
	 */
	ViewRefreshTask scrollRunnable;

	// Popup menu
	private PopupWindow menuPopup;
	private ImageButton deleteButton, noteButton, addButton;
	private ImageButton blueButton, greenButton, redButton, yellowButton;

	public ReadingView(Context context) {
		this(context, null, 0);
	}

	public ReadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Two constructors delegate here. The mark show animation moves the icon down by its own
	 * height and the hide animation moves it up, each lasting 500 ms. Both are initialized with
	 * fixed 10x10 sizes because the view has not been measured yet. pageCurl is created last,
	 * after initMenu has inflated the popup.
	 */
	public ReadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.isPortrait = true;

		this.pageWidth = this.screenWidth;
		this.pageHeight = this.screenHeight;
		this.title = "";

		this.isBookOpen = false;
		this.markedPages = new ArrayList();
		this.settings = new ReadingSettings();
		this.settingsLock = new byte[0];
		this.pager = null;
		this.layoutEngine = null;
		// Both start at 1 so the header and getters have a valid page before a book is opened.
		this.pageIndex = 1;
		this.pageCount = 1;

		this.headerTextSize = getResources().getDimensionPixelSize(R.dimen.reading_pageheader_text_size);
		this.zoom = 1.0F;
		this.isTurning = false;
		this.scrollX = 0.0F;
		this.scrollY = 0.0F;
		this.flingVelocity = 0.0F;
		this.touchDownX = 0.0F;
		this.touchDownY = 0.0F;
		this.savedScrollX = 0.0F;
		this.savedScrollY = 0.0F;
		this.savedVelocity = 0.0F;
		this.savedTouchDownX = 0.0F;
		this.savedTouchDownY = 0.0F;
		this.drawLock = new byte[0];
		this.isInterrupted = false;
		this.bitmapLock = new byte[0];
		this.stateLock = new ReentrantLock();
		this.stateCondition = this.stateLock.newCondition();
		// No turn is in progress, so waitUntilReady returns at once.
		this.isReady = true;
		this.animationStep = 0;
		this.scrollRunnable = new ViewRefreshTask(this);
		this.isCancelled = false;
		// Curl mode is the default until applySettings copies the configured effect.
		this.frameDelay = 1000;
		this.animationType = 1;
		this.isAnimating = false;
		this.isFlinging = false;
		this.transformation = new Transformation();
		this.isDragging = false;
		this.isBusy = false;
		this.isFrozen = false;
		this.hasPendingMark = false;
		this.touchStartX = 0.0F;
		this.touchStartY = 0.0F;
		this.highlightColor = getResources().getColor(R.color.reading_brighten_blue);
		this.isRestoreAnimating = false;
		this.isNextAnimating = false;
		this.pageRunnable = new PagingThread(this);
		this.animationListener = new AnimationStateListener(this);

		setFocusable(true);

		this.gestureDetector = TouchHandler.create(context, this, new ReadingGestureListener(this));
		this.textPaint = new Paint();
		this.textPaint.setTypeface(Typeface.SERIF);
		this.textPaint.setAntiAlias(true);
		this.textPaint.setTextSize(this.headerTextSize);
		this.dividerDrawable = context.getResources().getDrawable(R.drawable.reading_page_divider);
		this.markIcon = context.getResources().getDrawable(R.drawable.reading_mark_icon);
		// Bounds sit at the origin; callers translate the canvas to x = pageWidth - 30 so the icon
		// lands at the top-right corner.
		this.markIcon.setBounds(0, 0, this.markIcon.getIntrinsicWidth(), this.markIcon.getIntrinsicHeight());
		this.markShowAnimation = new PositionAnimation(0.0F, 0.0F, 0.0F, this.markIcon.getIntrinsicHeight());
		this.markHideAnimation = new PositionAnimation(0.0F, 0.0F, 0.0F, -this.markIcon.getIntrinsicHeight());
		this.markShowAnimation.setDuration(500L);
		this.markShowAnimation.initialize(10, 10, 10, 10);
		this.markHideAnimation.setDuration(500L);
		this.markHideAnimation.initialize(10, 10, 10, 10);
		this.markShowAnimation.setAnimationListener(this.animationListener);
		this.markHideAnimation.setAnimationListener(this.animationListener);
		this.markShowDrawer = new AnimatedDrawableWrapper(this.markIcon, this.markShowAnimation);
		this.markHideDrawer = new AnimatedDrawableWrapper(this.markIcon, this.markHideAnimation);
		initMenu();
		this.pageCurl = new PageCurlView(new Scroller(getContext()));
	}

	/**
	 * Re-renders into the same bitmap and invalidates only the body, inset 40 px at the sides and
	 * bottom and 110 px at the top, so the header band is not repainted on screen by this call.
	 */
	final void redrawCurrentPage() {
		this.currentPage = renderPage(this.pageIndex, this.currentPage);
		postInvalidate(40, 110, this.pageWidth - 40, this.pageHeight - 40);
	}

	/**
	 * isTurning is set on every call, but a thread is started only when none exists. Cancel flags,
	 * animationStep and isReady are reset before start() so the new thread sees fresh values, and
	 * isReady = false makes waitUntilReady block until signalReady.
	 */
	final void startPageTurn() {
		this.isTurning = true;
		if (this.pageThread == null) {
			this.pageThread = new Thread(this.pageRunnable, "turnPage");
			this.isCancelled = false;
			this.isInterrupted = false;
			this.animationStep = 0;
			this.isReady = false;
			this.pageThread.start();
		}
	}

	/**
	 * Exchanges the live scroll, velocity and touch-down values with the saved set; calling it
	 * twice restores the original state.
	 */
	final void swapPageOffsets() {
		float tmpScrollX = this.scrollX;
		this.scrollX = this.savedScrollX;
		this.savedScrollX = tmpScrollX;
		float tmpScrollY = this.scrollY;
		this.scrollY = this.savedScrollY;
		this.savedScrollY = tmpScrollY;
		float tmpVelocity = this.flingVelocity;
		this.flingVelocity = this.savedVelocity;
		this.savedVelocity = tmpVelocity;
		float tmpTouchDownX = this.touchDownX;
		this.touchDownX = this.savedTouchDownX;
		this.savedTouchDownX = tmpTouchDownX;
		float tmpTouchDownY = this.touchDownY;
		this.touchDownY = this.savedTouchDownY;
		this.savedTouchDownY = tmpTouchDownY;
	}

	final void markBusy() {
		this.stateLock.lock();
		this.isReady = false;
		this.stateLock.unlock();
	}

	/**
	 * Blocks the caller while isReady is false until some thread calls signalReady. Any exception,
	 * including interruption, is swallowed and the method returns. onDraw is one of the callers of
	 * signalReady, so calling this on the UI thread during an animation would block the thread
	 * that ends it.
	 */
	final void waitUntilReady() {
		this.stateLock.lock();
		try {
			if (!this.isReady) {
				this.stateCondition.await();
			}
		} catch (Exception ex) {

		} finally {
			this.stateLock.unlock();
		}
	}

	/**
	 * Setting isReady after signalAll does no harm: the lock is still held, so woken waiters
	 * cannot run until unlock, and by then isReady is true.
	 */
	final void signalReady() {
		this.stateLock.lock();
		try {
			this.stateCondition.signalAll();
			this.isReady = true;
		} catch (Exception ex) {

		} finally {
			this.stateLock.unlock();
		}
	}

	/**
	 * Only the first call while not turning posts PageChangeNotifier. When a pageListener is set,
	 * handler must already have been given through setHandler.
	 */
	final void requestPageTurn() {
		if (!this.isTurning) {
			this.isTurning = true;
			if (this.pageListener != null) {
				this.handler.post(new PageChangeNotifier(this));
			}
		}
	}

	/**
	 * Ends the turn and posts the notification with needRefresh false.
	 */
	final void cancelPageTurn() {
		endPageTurn(false);
	}

	/**
	 * The bitmap is reused when its size matches, and otherwise recycled and replaced by an
	 * RGB_565 bitmap of the page size. pageCount is refreshed first. Pages outside 1..pageCount
	 * get only the background. For example, with pageCount 10, setPage(10) renders page 11 as a
	 * plain background. After this call the layout engine is left on targetPage.
	 */
	Bitmap renderPage(int targetPage, Bitmap reuseBitmap) {
		this.pageCount = (int) this.layoutEngine.getPageCount();
		Bitmap pageBitmap;
		if ((reuseBitmap == null) || (reuseBitmap.isRecycled())) {
			pageBitmap = Bitmap.createBitmap(this.pageWidth, this.pageHeight, Bitmap.Config.RGB_565);
		} else if ((reuseBitmap.getWidth() != this.pageWidth) || (reuseBitmap.getHeight() != this.pageHeight)) {
			reuseBitmap.recycle();
			pageBitmap = Bitmap.createBitmap(this.pageWidth, this.pageHeight, Bitmap.Config.RGB_565);
		} else {
			pageBitmap = reuseBitmap;
		}
		if ((targetPage < 1) || (targetPage > this.pageCount)) {
			Canvas c = new Canvas(pageBitmap);
			c.drawBitmap(this.backgroundBitmap, 0.0F, 0.0F, null);
		} else {
			Canvas c = new Canvas(pageBitmap);

			// Skipping gotoPage when the engine is already on this page avoids repositioning on
			// repeated renders of the same page.
			if (targetPage != this.layoutEngine.getCurrentPage()) {
				this.layoutEngine.gotoPage(targetPage);
			}
			// The pager draws content straight into the bitmap; the canvas then paints the header
			// and the mark icon over it.
			this.pager.drawPage(pageBitmap);
			c.save();
			drawHeader(c, targetPage);
			c.restore();
			// Resolves marks whose page has just become computable, so hasMarkOnPage sees them on
			// this render.
			applyPendingMarks();
			if (hasMarkOnPage(targetPage)) {
				c.save();
				c.translate(this.pageWidth - 30, 0.0F);
				this.markIcon.draw(c);
				c.restore();
			}
		}
		return pageBitmap;
	}

	/**
	 * Clamps x into [30, pageWidth - 30]; with pageWidth 525, a touch at x 520 becomes 495.
	 * Exceptions go to CrashReporter and are not rethrown.
	 */
	void dragPageTo(float touchX, float touchY) {
		float xPos = Math.max(30.0F, Math.min(touchX, this.pageWidth - 30.0F));
		try {
			this.pageCurl.setTouchPoint(xPos, touchY);
		} catch (Exception ex) {
			new CrashReporter(getContext()).uncaughtException(Thread.currentThread(), ex);
		}
	}

	/**
	 * A running curl is stopped and waiters are released before a new curl begins. The curl corner
	 * is the page corner in the touched quadrant, pulled 40 px inward. For pageWidth 525, height
	 * 960 and a touch at (400, 100): 400 >= 262, so x = 525 - 40 = 485; 100 < 480, so y = 0 + 40 =
	 * 40.
	 */
	void startCurl(float touchX, float touchY, Bitmap frontPage, Bitmap backPage) {
		if (this.isAnimating) {
			this.pageCurl.stopAnimation();
			this.isAnimating = false;
			signalReady();
		}

		int cornerX = this.pageWidth;
		int cornerY = this.pageHeight;
		int offsetY = -40;
		int offsetX = -40;
		if (touchX < this.pageWidth / 2) {
			cornerX = 0;
			offsetX = 40;
		}
		if (touchY < this.pageHeight / 2) {
			cornerY = 0;
			offsetY = 40;
		}
		try {
			this.pageCurl.setPages(cornerX + offsetX, cornerY + offsetY, this.pageWidth, this.pageHeight, frontPage, backPage);
		} catch (Exception ex) {
			new CrashReporter(getContext()).uncaughtException(Thread.currentThread(), ex);
		}
	}

	/**
	 * The spine is drawn just right of the page, at x = pageWidth, which is the 15 px strip
	 * reserved by setScreenSize, and uses the same zoom as the page.
	 */
	private void drawSpine(Canvas canvas) {
		canvas.save();
		canvas.scale(this.zoom, this.zoom, this.pageWidth / 2.0F, this.pageHeight / 2.0F);
		if ((this.spineBitmap != null) && (!this.spineBitmap.isRecycled())) {
			canvas.drawBitmap(this.spineBitmap, this.pageWidth, 0.0F, null);
		}
		canvas.restore();
	}

	/**
	 * The title is filled lazily from book when it is empty, so book must be set by then. The
	 * width left for the title is the page width minus both 40 px margins, the ellipsis, the page
	 * number and 50 px. With pageWidth 525, an ellipsis 12 px wide and "123" 24 px wide, that is
	 * 359 px. "..." is appended only when breakText stopped before the end. Text sits on baseline
	 * 65, and a 1 px divider is drawn at y 70.
	 */
	private void drawHeader(Canvas canvas, int page) {
		if (this.textPaint != null) {
			this.textPaint.setColor(this.settings.titleColor);
			int leftMargin = 40;
			int rightMargin = 40;
			if ((this.title == null) || (this.title.length() <= 0)) {
				this.title = this.book.getDisplayTitle();
			}
			if ((this.title != null) && (this.title.length() > 0)) {
				String ellipsis = "...";
				float ellipsisWidth = this.textPaint.measureText(ellipsis, 0, ellipsis.length());
				String pageStr = String.valueOf(page);
				float pageTextWidth = this.textPaint.measureText(pageStr, 0, pageStr.length());
				int marginExtra = 50;
				float maxHeaderWidth = this.pageWidth - leftMargin - rightMargin - ellipsisWidth - pageTextWidth
						- marginExtra;
				int charsToFit = this.textPaint.breakText(this.title, true, maxHeaderWidth, null);
				String truncated = this.title.substring(0, charsToFit) + (charsToFit < this.title.length() ? ellipsis : "");
				if ((truncated != null) && (truncated.length() > 0)) {
					this.textPaint.setTextAlign(Paint.Align.LEFT);
					canvas.drawText(truncated, leftMargin, 65.0F, this.textPaint);
				}
			}
			// Alignment is switched to RIGHT here, which is why the title branch sets LEFT again
			// on every call.
			this.textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(String.valueOf(page), this.pageWidth - rightMargin, 65.0F, this.textPaint);
		}
		this.dividerDrawable.setBounds(40, 70, this.pageWidth - 40, 71);
		this.dividerDrawable.draw(canvas);
	}

	/**
	 * For the secondary case the whole strip is shifted by scrollX. Neighbours are placed at
	 * -pageWidth and +pageWidth, and they are drawn only when secondaryPage is true or zoom
	 * truncates to 1. The save count is restored, so the caller's matrix is unchanged.
	 */
	private void drawPages(Canvas canvas, boolean secondaryPage) {
		int saveCount = canvas.save();
		if (!secondaryPage) {
			canvas.translate(0.0F, 0.0F);
		}
		if (secondaryPage) {
			canvas.translate(this.scrollX, 0.0F);
		}
		canvas.scale(this.zoom, this.zoom, this.pageWidth / 2.0F, this.pageHeight / 2.0F);
		if ((this.currentPage != null) && (!this.currentPage.isRecycled())) {
			canvas.drawBitmap(this.currentPage, 0.0F, 0.0F, null);
		}
		int zoomLevel = (int) this.zoom;
		if (((secondaryPage) || (zoomLevel == 1)) && (this.nextPage != null) && (!this.nextPage.isRecycled())) {
			canvas.drawBitmap(this.nextPage, this.pageWidth, 0.0F, null);
		}
		if (((secondaryPage) || (zoomLevel == 1)) && (this.prevPage != null) && (!this.prevPage.isRecycled())) {
			canvas.drawBitmap(this.prevPage, -this.pageWidth, 0.0F, null);
		}
		canvas.restoreToCount(saveCount);
	}

	/**
	 * animFrame becomes the page shown when the curl ends; it stays on the current page when
	 * turning forward from the last page or back from page 1. dismissMenuAndReset runs first and
	 * zeroes the touch-down point when a selection was pending. In that case setPages is skipped,
	 * and startFlipAnimation runs on whatever pages pageCurl already holds.
	 */
	void startAnimatedTurn(boolean forward, int animDuration) {
		dismissMenuAndReset();
		float initialDownX = this.touchDownX;
		float initialDownY = this.touchDownY;
		if (this.isAnimating) {
			this.pageCurl.stopAnimation();
			this.isAnimating = false;
		}
		if (forward) {
			if (this.pageIndex == this.pageCount) {
				this.animFrame = this.currentPage;
			} else {
				this.animFrame = this.nextPage;
			}
		} else if (this.pageIndex == 1) {
			this.animFrame = this.currentPage;
		} else {
			this.animFrame = this.prevPage;
		}
		if ((this.touchDownX != 0.0F) || (this.touchDownY != 0.0F)) {
			if (forward) {
				startCurl(initialDownX, initialDownY, this.currentPage, this.nextPage);
			} else {
				startCurl(initialDownX, initialDownY, this.currentPage, this.prevPage);
			}
			dragPageTo(initialDownX, initialDownY);
		}
		this.pageCurl.startFlipAnimation(getContext(), animDuration);
		this.isAnimating = true;
		this.isFrozen = false;
		postInvalidate();
	}

	/**
	 * Holding bitmapLock keeps onDraw, which takes the same lock, from drawing a bitmap while it
	 * is being recycled and replaced. The background is scaled to the page size and the spine to
	 * 15 x screenHeight. With updateCurl alone, only the existing background is handed to pageCurl
	 * as its overlay.
	 */
	void loadBackground(boolean loadBitmaps, boolean updateCurl) {
		synchronized (this.bitmapLock) {
			if (loadBitmaps) {
				if ((this.backgroundBitmap != null) && (!this.backgroundBitmap.isRecycled())) {
					this.backgroundBitmap.recycle();
				}
				// Orientation picks which configured image file is used, so setScreenSize must run
				// before this call for the right image to load.
				String bmPath = this.isPortrait ? this.settings.portraitImagePath : this.settings.landscapeImagePath;
				Bitmap tmp = BitmapFactory.decodeFile(bmPath);
				this.backgroundBitmap = Bitmap.createScaledBitmap(tmp, this.pageWidth, this.pageHeight, false);
				tmp.recycle();
				tmp = BitmapFactory.decodeResource(getResources(), this.settings.themeImageFolderId);
				if ((this.spineBitmap != null) && (!this.spineBitmap.isRecycled())) {
					this.spineBitmap.recycle();
				}
				this.spineBitmap = Bitmap.createScaledBitmap(tmp, 15, this.screenHeight, false);
				tmp.recycle();
			}
			if ((loadBitmaps) || (updateCurl)) {
				if ((this.pageCurl != null) && (this.backgroundBitmap != null) && (!this.backgroundBitmap.isRecycled())) {
					this.pageCurl.setOverlay(this.backgroundBitmap);
				}
			}
		}
	}

	/**
	 * Acts only when no turn is in progress and a listener exists. When immediate is true,
	 * onPageRemoved is called on the caller's thread with the current index; otherwise the
	 * notification is posted to handler.
	 */
	void notifyPageTurned(boolean immediate) {
		if (!this.isTurning) {
			if (this.pageListener != null) {
				if (immediate) {
					if (this.pageListener != null) {
						this.pageListener.onPageRemoved(this.pageIndex);
					}
				} else {
					this.handler.post(new PageRefreshNotifier(this));
				}
			}
		}
	}

	/**
	 * The global gate rejects every mode when the queue is disabled, tasks are pending, or a mark
	 * animation is running. Each mode then ignores some flags. Mode 3 ignores isTurning,
	 * isAnimating and isFlinging, and the default mode ignores isFlinging. For example, during a
	 * slide fling with nothing else set, canTurnPage(0) returns true but canTurnPage(1) returns
	 * false.
	 */
	boolean canTurnPage(int mode) {
		if (!TaskQueue.isEnabled() || TaskQueue.hasPending() || (isRestoreAnimating || isNextAnimating))
			return false;
		boolean action = false;
		switch (mode) {
		case 1:
			action = !(this.isTurning || this.isBusy || this.isAnimating || this.isFlinging || TaskQueue
					.hasPending());
			break;
		case 2:
			action = !(this.isTurning || this.isDragging || this.isAnimating || this.isFlinging || TaskQueue
					.hasPending());
			break;
		case 3:
			action = !(this.isBusy || this.isDragging || TaskQueue.hasPending());
			break;
		case 4:
			action = !(this.isTurning || this.isBusy || this.isDragging || this.isAnimating || this.isFlinging || TaskQueue
					.hasPending());
			break;
		default:
			action = !(this.isTurning || this.isAnimating || this.isBusy || this.isDragging);
		}
		return action;
	}

	/**
	 * Advances the curl one step. While it runs, the curl is drawn; once it finishes, the still
	 * animFrame is drawn, or the curl again if animFrame is gone. After an exception, the
	 * animation is treated as finished when the curl is no longer scrolling. A true result
	 * schedules the next frame through postInvalidate.
	 */
	private boolean drawCurlAnimation(Canvas canvas) {
		int saveCount = canvas.save();
		boolean inProgress = true;
		try {
			inProgress = this.pageCurl.advanceAnimation();
			if ((inProgress) || (this.animFrame == null) || (this.animFrame.isRecycled())) {
				this.pageCurl.drawPage(canvas);
			} else {
				canvas.drawBitmap(this.animFrame, 0.0F, 0.0F, null);
			}
		} catch (Exception ex) {
			new CrashReporter(getContext()).uncaughtException(Thread.currentThread(), ex);
			if ((inProgress) && (!this.pageCurl.isScrolling())) {
				inProgress = false;
				if ((this.animFrame != null) && (!this.animFrame.isRecycled())) {
					canvas.drawBitmap(this.animFrame, 0.0F, 0.0F, null);
				}
			}
		}
		canvas.restoreToCount(saveCount);
		if (inProgress) {
			postInvalidate();
		}
		return inProgress;
	}

	/**
	 * Draws the curl where it currently is without advancing it; used while isFrozen holds the
	 * page under the finger.
	 */
	private void drawCurlFrame(Canvas canvas) {
		int saveCount = canvas.save();
		try {
			this.pageCurl.drawPage(canvas);
		} catch (Exception ex) {
			new CrashReporter(getContext()).uncaughtException(Thread.currentThread(), ex);
			if ((this.animFrame != null) && (!this.animFrame.isRecycled())) {
				canvas.drawBitmap(this.animFrame, 0.0F, 0.0F, null);
			}
		}
		canvas.restoreToCount(saveCount);
	}

	/**
	 * Blocks the caller, polling every 200 ms until the engine has paginated up to mark. It gives
	 * up once the total exceeds 5000 ms, which happens after 26 sleeps, or 5200 ms. Because it
	 * sleeps, it must not run on the UI thread. It then rebuilds markedPages from the sorted store
	 * marks before jumping to mark.
	 */
	void waitForPaging(ReadMark mark) {
		long totalWait = 0L;
		while (true) {
			if (this.layoutEngine.isPaginatedTo(mark)) {
				AppLog.debug("paging check ok.");
				break;
			}
			try {
				Thread.sleep(200L);
				totalWait += 200L;
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			if (totalWait > 5000L) {
				AppLog.debug("Paging time spends : " + totalWait);
				break;
			}
		}

		this.markedPages.clear();
		if (this.markStore != null) {
			this.sortedMarks = this.markStore.loadMarks(1, "sort_by_position");
		}

		applyPendingMarks();
		if (mark != null) {
			this.pager.gotoMark(mark);
		}
	}

	/**
	 * Posts a ScrollNotifyTask carrying pageIndex as it is now; nothing is posted during a turn.
	 */
	void postPageRefresh(boolean immediate) {
		if ((!this.isTurning) && (this.pageListener != null)) {
			this.handler.post(new ScrollNotifyTask(this, this.pageIndex, immediate));
		}
	}

	/**
	 * Reserves 15 px on the right for the spine: a screen width of 540 gives pageWidth 525. No
	 * page is re-rendered here.
	 */
	final void setScreenSize(boolean isPortrait, int screenWidth, int screenHeight) {
		this.isPortrait = isPortrait;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.pageWidth = (screenWidth - 15);
		this.pageHeight = screenHeight;
	}

	private boolean hasMarkOnPage(int pageNum) {
		return this.markedPages.contains(Integer.valueOf(pageNum));
	}

	/**
	 * The current page is re-rendered in both branches. When needSave is false and the page is
	 * marked, every copy of the page number is removed first, so renderPage omits the static icon
	 * while the animation draws it. The number is then added back once. Only the icon rectangle is
	 * invalidated.
	 */
	private void renderAndRefresh(boolean needSave) {
		if ((needSave) || (!hasMarkOnPage(this.pageIndex))) {
			this.currentPage = renderPage(this.pageIndex, this.currentPage);
		} else {
			while (this.markedPages.remove(Integer.valueOf(this.pageIndex))) {
			}
			this.currentPage = renderPage(this.pageIndex, this.currentPage);
			this.markedPages.add(Integer.valueOf(this.pageIndex));
			this.markedPages.trimToSize();
		}
		postInvalidate(this.pageWidth - 30, 0, this.pageWidth - 30 + this.markIcon.getIntrinsicWidth(), this.markIcon
				.getIntrinsicHeight());
		postPageRefresh(false);
	}

	/**
	 * The fling translation is applied, then scrollX on top of it, so the animation's target is a
	 * delta from the drag offset. When the animation finishes, the drag values are zeroed; onDraw
	 * then clears isFlinging and signals waiters.
	 */
	private boolean drawFlipFrame(Canvas canvas) {
		boolean inProgress = true;
		int saveCount = canvas.save();
		if (this.flingAnimation != null) {
			inProgress = this.flingAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(),
					this.transformation);
			canvas.concat(this.transformation.getMatrix());
			canvas.translate(this.scrollX, 0.0F);
		}
		drawPages(canvas, false);
		canvas.restoreToCount(saveCount);
		if (inProgress) {
			postInvalidate();
		} else {
			this.scrollX = 0.0F;
			this.scrollY = 0.0F;
			this.flingVelocity = 0.0F;
		}
		return inProgress;
	}

	/**
	 * A drag of more than 120 px completes toward the neighbour when one exists; otherwise the
	 * page snaps back by -startX. For example, pageWidth 525, scrollX 200 on page 3 gives targetX
	 * 325, which ends at 525. Duration is |(startX + pageWidth) / velocity| clamped to 250..500
	 * ms. A zero velocity gives infinity, which clamps to 500, or NaN when the numerator is also
	 * zero, which casts to 0 and clamps to 250.
	 */
	final void startFling(boolean needRestore) {
		dismissMenuAndReset();
		float startX = this.scrollX;
		float targetX;
		float velocity = this.flingVelocity;
		if (startX != 0.0F) {
			if ((startX > 120.0F) && (this.pageIndex > 1)) {
				targetX = this.pageWidth - startX;
			} else if ((startX < -120.0F) && (this.pageIndex < this.pageCount)) {
				targetX = -this.pageWidth - startX;
			} else {
				targetX = -startX;
			}
		} else if (needRestore) {
			targetX = -this.pageWidth;
		} else {
			targetX = this.pageWidth;
		}
		long duration = Math.abs((long) ((startX + this.pageWidth) / velocity));
		duration = Math.max(Math.min(duration, 500L), 250L);

		// Only one fling runs at a time; the old one is cancelled before its replacement starts.
		if (this.flingAnimation != null) {
			this.flingAnimation.cancel();
			this.flingAnimation = null;
		}

		this.flingAnimation = new PositionAnimation(0.0F, targetX, 0.0F, 0.0F);
		this.flingAnimation.setDuration(duration);
		this.flingAnimation.setRepeatCount(0);
		this.flingAnimation.initialize(10, 10, 10, 10);
		this.flingAnimation.setFillEnabled(true);
		this.flingAnimation.setFillAfter(true);
		this.flingAnimation.startNow();
		this.isFlinging = true;
		this.isFrozen = false;
		postInvalidate();
	}

	/**
	 * Acts only during a turn: it clears the flag and posts a ScrollNotifyTask with needRefresh.
	 */
	final void endPageTurn(boolean needRefresh) {
		if (this.isTurning) {
			this.isTurning = false;
			if (this.pageListener != null) {
				this.handler.post(new ScrollNotifyTask(this, this.pageIndex, needRefresh));
			}
		}
	}

	/**
	 * Both mark animations are cancelled so only the new one runs; renderAndRefresh then redraws
	 * the page without the static icon.
	 */
	private void startMarkAnimation(boolean isSave) {
		this.markShowAnimation.cancel();
		this.markHideAnimation.cancel();
		if (isSave) {
			this.markShowAnimation.startNow();
			this.isNextAnimating = true;
		} else {
			this.markHideAnimation.startNow();
			this.isRestoreAnimating = true;
		}
		renderAndRefresh(false);
	}

	/**
	 * The popup is sized -2 by -2 (WRAP_CONTENT); all seven buttons report to onClick.
	 */
	private void initMenu() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.reading_contextmenu, null);
		this.menuPopup = new PopupWindow(layout, -2, -2);
		this.deleteButton = (ImageButton) layout.findViewById(R.id.reading_brighten_btn_delete);
		this.noteButton = (ImageButton) layout.findViewById(R.id.reading_note_btn_add);
		this.addButton = (ImageButton) layout.findViewById(R.id.reading_brighten_btn_add);
		this.blueButton = (ImageButton) layout.findViewById(R.id.reading_brighten_btn_blue);
		this.greenButton = (ImageButton) layout.findViewById(R.id.reading_brighten_btn_green);
		this.redButton = (ImageButton) layout.findViewById(R.id.reading_brighten_btn_red);
		this.yellowButton = (ImageButton) layout.findViewById(R.id.reading_brighten_btn_yellow);
		this.deleteButton.setOnClickListener(this);
		this.noteButton.setOnClickListener(this);
		this.addButton.setOnClickListener(this);
		this.blueButton.setOnClickListener(this);
		this.greenButton.setOnClickListener(this);
		this.redButton.setOnClickListener(this);
		this.yellowButton.setOnClickListener(this);
	}

	/**
	 * Walks the position-sorted marks and moves each resolved page number into markedPages,
	 * removing that mark from the list. It stops at the first mark whose computePage is below 1,
	 * leaving it and every later mark for the next call. Null entries are skipped and kept.
	 */
	final void applyPendingMarks() {
		if ((this.sortedMarks == null) || (this.sortedMarks.size() <= 0))
			return;
		Iterator i = this.sortedMarks.iterator();
		while (i.hasNext()) {
			ReadMark mark = (ReadMark) i.next();
			if (mark == null)
				continue;
			long position = this.layoutEngine.computePage(mark.getStartOffset(), mark.getEndOffset());
			if (position >= 1L) {
				this.markedPages.add(Integer.valueOf((int) position));
				i.remove();
			} else {
				break;
			}
		}
	}

	/**
	 * Does nothing unless external storage is ready. The listener receives the current bitmap
	 * first. The last-read position is then stored through BookDao and copied into the book fields
	 * fileType, readCount and modifiedTime. Finally, the pager's type-2 notes are saved. pager and
	 * book must be non-null.
	 */
	final void saveReadingState() {
		if (!WeFoundEnvironment.isExternalStorageReady)
			return;
		if (this.pageListener != null) {
			this.pageListener.onBitmapReady(this.pageIndex, this.currentPage);
		}
		BookDao dao = new BookDao(getContext());
		ReadMark lastMark = this.pager.getCurrentMark();
		if (lastMark != null) {
			dao.updateLastRead(this.book.bookId, lastMark.getTimestamp(), lastMark.getStartOffset(), lastMark
					.getEndOffset(), lastMark.getProgress());
			this.book.fileType = lastMark.getStartOffset();
			this.book.readCount = lastMark.getEndOffset();
			this.book.modifiedTime = lastMark.getTimestamp();
		}
		List list = this.pager.listNotes(2);
		if ((list != null) && (this.markStore != null)) {
			this.markStore.saveMarks(2, list);
		}
	}

	/**
	 * The popup is always dismissed. The selection and touch state are reset only when no tasks
	 * are pending, a book is open, and a selection is pending. The re-render removes the selection
	 * from the page bitmap.
	 */
	final void dismissMenuAndReset() {
		if ((this.menuPopup != null) && (this.menuPopup.isShowing())) {
			this.menuPopup.dismiss();
		}
		if ((!TaskQueue.hasPending()) && (this.isBookOpen) && (this.hasPendingMark)) {
			if (this.pager != null) {
				this.pager.clearSelection();
				this.hasPendingMark = false;
				this.currentPage = renderPage(this.pageIndex, this.currentPage);
			}
			this.isDragging = false;
			this.isFrozen = false;
			this.touchDownX = 0.0F;
			this.touchDownY = 0.0F;
			this.scrollX = 0.0F;
			this.scrollY = 0.0F;
			this.flingVelocity = 0.0F;
			if (this.pager != null) {
				postInvalidate(40, 110, this.pageWidth - 40, this.pageHeight - 40);
			}
		}
	}

	final void refreshAfterMarkChange() {
		this.currentPage = renderPage(this.pageIndex, this.currentPage);
		postInvalidate();
		postPageRefresh(false);
	}

	/**
	 * Returns -1 and reports onBookOpened(-1) when pager or layoutEngine is missing. Otherwise it
	 * posts OpenBookTask and returns 0 at once, without waiting for the book to open. title is
	 * read before the check, so book must be non-null.
	 */
	public int setBook(BookInfo2 book) {
		this.book = book;
		this.title = this.book.getDisplayTitle();
		if ((this.pager == null) || (this.layoutEngine == null)) {
			if (this.errorListener != null) {
				this.errorListener.onBookOpened(-1);
			}
			return -1;
		}
		TaskQueue.post(0, new OpenBookTask(this), getContext(), getResources().getString(R.string.reading_content_loading));
		return 0;
	}

	/**
	 * The holder acts as a cache keyed on themeIndex; a matching holder is returned untouched.
	 * Otherwise its bitmaps are recycled and reloaded. The edge is 15 px wide and as tall as the
	 * longer screen side, so 540x960 gives 960 in either orientation.
	 */
	public BitmapHolder prepareDisplayState(BitmapHolder holder) {
		synchronized (this.settingsLock) {
			if (holder == null) {
				holder = new BitmapHolder();
			}
			if (holder.themeIndex == this.settings.themeIndex)
				return holder;
			holder.themeIndex = this.settings.themeIndex;
			if ((holder.background != null) && (!holder.background.isRecycled())) {
				holder.background.recycle();
			}
			holder.background = BitmapFactory.decodeFile(this.settings.portraitImagePath);
			Bitmap tmp = BitmapFactory.decodeResource(getResources(), this.settings.themeImageFolderId);
			if (tmp != null) {
				if ((holder.backgroundEdge != null) && (!holder.backgroundEdge.isRecycled())) {
					holder.backgroundEdge.recycle();
				}
				holder.backgroundEdge = Bitmap.createScaledBitmap(tmp, 15, this.screenHeight > this.screenWidth ? this.screenHeight
						: this.screenWidth, false);
				tmp.recycle();
			}
			holder.fontColor = this.settings.fontColor;
			holder.titleColor = this.settings.titleColor;
			return holder;
		}
	}

	/**
	 * saveState runs before closeBook so the position is stored while the pager is still open.
	 * settings is nulled last, so the view must not be reused after this: applySettings and
	 * drawHeader read settings.
	 */
	public void release() {
		saveState();
		if (this.handler != null) {
			this.handler.removeCallbacks(this.scrollRunnable);
		}
		closeBook();
		AppLog.debug("gc");
		if ((this.spineBitmap != null) && (!this.spineBitmap.isRecycled())) {
			this.spineBitmap.recycle();
		}
		if ((this.backgroundBitmap != null) && (!this.backgroundBitmap.isRecycled())) {
			this.backgroundBitmap.recycle();
		}
		System.gc();
		this.settings = null;
	}

	/**
	 * The listener gets the old index and bitmap before the change. The neighbours are rendered
	 * first and the current page last, which leaves the layout engine on page. onPageUpdated then
	 * receives the new index.
	 */
	public void setPage(int page) {
		if (this.pageListener != null) {
			this.pageListener.onBitmapReady(this.pageIndex, this.currentPage);
		}
		this.prevPage = renderPage(page - 1, this.prevPage);
		this.nextPage = renderPage(page + 1, this.nextPage);
		this.currentPage = renderPage(page, this.currentPage);
		this.pageIndex = page;
		postInvalidate();
		if (this.pageListener != null) {
			this.pageListener.onPageUpdated(this.pageIndex);
		}
		postPageRefresh(false);
	}

	/**
	 * When isDeleteButtonShow is true, add is shown and delete is hidden, and the reverse when
	 * false; colour buttons always start hidden. Gravity 51 is Gravity.TOP | Gravity.LEFT, and the
	 * -150/-210 offsets put the popup above and left of (x, y).
	 */
	protected void showMenu(int x, int y, boolean isDeleteButtonShow, boolean isNoteButtonShow) {
		if (this.menuPopup == null) {
			dismissMenuAndReset();
			return;
		}
		if (isDeleteButtonShow) {
			this.deleteButton.setVisibility(View.GONE);
			this.addButton.setVisibility(View.VISIBLE);
		} else {
			this.deleteButton.setVisibility(View.VISIBLE);
			this.addButton.setVisibility(View.GONE);
		}
		if (isNoteButtonShow) {
			this.noteButton.setVisibility(View.VISIBLE);
		} else {
			this.noteButton.setVisibility(View.GONE);
		}
		this.blueButton.setVisibility(View.GONE);
		this.greenButton.setVisibility(View.GONE);
		this.redButton.setVisibility(View.GONE);
		this.yellowButton.setVisibility(View.GONE);
		if (this.menuPopup.isShowing()) {
			this.menuPopup.dismiss();
		}
		this.menuPopup.showAtLocation(this, 51, x - 150, y - 210);
	}

	/**
	 * Every notifier in this view posts to this handler, so it must be set before pages turn or
	 * refresh.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Navigation requests are queued on TaskQueue with a waiting message instead of running on the
	 * caller's thread.
	 */
	public void gotoCatalog(CatalogElement catalog) {
		TaskQueue.post(10, new GotoCatalogTask(this, catalog), getContext(), getResources().getString(R.string.reading_waitting));
	}

	public void gotoMark(ReadMark mark) {
		TaskQueue.post(11, new GotoMarkTask(this, mark), getContext(), getResources().getString(R.string.reading_waitting));
	}

	public void gotoPage(int page) {
		TaskQueue.post(13, new GotoPageTask(this, page), getContext(), getResources().getString(R.string.reading_waitting));
	}

	public void setMarkStore(ReadMarkStore store) {
		this.markStore = store;
	}

	public void setLayoutEngine(ProgressTracker engine) {
		this.layoutEngine = engine;
	}

	public void setPager(BookStorage pager) {
		this.pager = pager;
	}

	public void setMarkListener(ReadMarkListener2 listener) {
		this.markListener = listener;
	}

	public void setErrorListener(PageStateListener listener) {
		this.errorListener = listener;
	}

	public void setPageListener(PageLoadListener listener) {
		this.pageListener = listener;
	}

	/**
	 * Touch state is reset first. When the book is open, LayoutTask runs asynchronously followed
	 * by callback. When it is closed, callback runs directly on the caller's thread, and a null
	 * callback is skipped.
	 */
	public void runAfterSave(Runnable callback) {
		resetTouch();
		if (this.isBookOpen) {
			TaskQueue.runAsync(new LayoutTask(this), callback, false, getContext(), getResources().getString(R.string.reading_saving));
		} else if (callback != null) {
			callback.run();
		}
	}

	/**
	 * Queued with id 3 and no progress message.
	 */
	public void saveNote(String excerpt, String remark) {
		TaskQueue.post(3, new NoteSaveTask(this, excerpt, remark));
	}

	/**
	 * The two tasks replace the queue in this order, so the note is saved before the size update
	 * runs.
	 */
	public void saveNoteAndApplyDisplay(String excerpt, String remark, boolean isPortrait, int screenWidth,
			int screenHeight) {
		LinkedList tasks = new LinkedList();
		tasks.addLast(new TaskItem(3, new NoteSaveTask(this, excerpt, remark), null));
		tasks.addLast(new TaskItem(5, new UpdateSizeTask(this, isPortrait, screenWidth, screenHeight), null));
		TaskQueue.replaceTasks(tasks);
	}

	/**
	 * settingsListener is notified inside the lock, so it sees a settings object that is not being
	 * reloaded. Screen size is set before loadBackground because bitmaps are scaled to pageWidth
	 * and pageHeight. A running curl is stopped and waiters are released.
	 */
	public void applySettings(boolean isPortrait, int screenWidth, int screenHeight) {
		synchronized (this.settingsLock) {
			this.settings.loadSettings(getContext());
			if (this.settingsListener != null) {
				this.settingsListener.onSettingsChanged(this.settings);
			}
		}
		setScreenSize(isPortrait, screenWidth, screenHeight);

		loadBackground(true, true);

		this.animationType = this.settings.pageTurnEffect;
		this.isAnimating = this.pageCurl.isScrolling();
		if (this.isAnimating) {
			this.pageCurl.stopAnimation();
			this.isAnimating = false;
			signalReady();
		}
		this.pageCurl.applyColorTheme(getResources().getColor(android.R.color.white));
	}

	/**
	 * Every branch ends in dismissMenuAndReset, which dismisses the popup itself; the result is
	 * always false.
	 */
	public boolean hideMenuAndReset(boolean forceClose) {
		if (this.menuPopup == null) {
			dismissMenuAndReset();
		} else if (forceClose) {
			dismissMenuAndReset();
		} else {
			hideMenu();
			dismissMenuAndReset();
		}
		return false;
	}

	public void reloadSettings(ReadMark mark) {
		TaskQueue.post(8, new ChangeReadingTask(this, mark), getContext(), getResources().getString(R.string.reading_waitting));
	}

	public void applyDisplay(boolean isPortrait, int screenWidth, int screenHeight) {
		TaskQueue.post(5, new UpdateSizeTask(this, isPortrait, screenWidth, screenHeight));
	}

	public boolean isBookOpen() {
		return this.isBookOpen;
	}

	/**
	 * Page bitmaps are recycled only when a book is open. animFrame is nulled because it aliases
	 * one of the recycled bitmaps. The store clear, pager uninit and onBookClosed run on every
	 * call, even when nothing was open.
	 */
	public void closeBook() {
		if (this.isBookOpen) {
			if (this.pager != null) {
				this.pager.closeBook();
			}
			AppLog.debug("gc");

			if ((this.prevPage != null) && (!this.prevPage.isRecycled())) {
				this.prevPage.recycle();
			}
			if ((this.nextPage != null) && (!this.nextPage.isRecycled())) {
				this.nextPage.recycle();
			}
			if ((this.currentPage != null) && (!this.currentPage.isRecycled())) {
				this.currentPage.recycle();
			}
			if ((this.spareBitmap != null) && (!this.spareBitmap.isRecycled())) {
				this.spareBitmap.recycle();
			}
			this.animFrame = null;
			System.gc();
			this.isBookOpen = false;
		}
		if (this.markStore != null) {
			this.markStore.clear();
		}
		if (this.pager != null) {
			this.pager.uninitInterface();
		}
		if (this.errorListener != null) {
			this.errorListener.onBookClosed();
		}
	}

	/**
	 * The turn thread is stopped first. Then each animation kind is cancelled, and waiters are
	 * signalled for the curl and the fling, which are the states that block waitUntilReady. The
	 * mark animations send no signal.
	 */
	@Override
	public void clearAnimation() {
		stopPageTurn();
		if (this.isAnimating) {
			this.pageCurl.stopAnimation();
			this.isAnimating = false;
			signalReady();
		}
		this.isAnimating = false;
		if ((this.markShowAnimation != null) && (this.isNextAnimating)) {
			this.markShowAnimation.cancel();
		}
		this.isNextAnimating = false;
		if ((this.markHideAnimation != null) && (this.isRestoreAnimating)) {
			this.markHideAnimation.cancel();
		}
		this.isRestoreAnimating = false;
		if (this.isFlinging) {
			if (this.flingAnimation != null) {
				this.flingAnimation.cancel();
			}
			this.isFlinging = false;
			signalReady();
		}
		this.isFlinging = false;
		super.clearAnimation();
	}

	public boolean canTurnPageNow() {
		return canTurnPage(0);
	}

	/**
	 * Does nothing while tasks are pending, so a queued task keeps the state it expects.
	 */
	public void resetTouch() {
		if (!TaskQueue.hasPending()) {

			stopPageTurn();
			dismissMenuAndReset();
			clearAnimation();
			this.isDragging = false;
			this.isFrozen = false;
			this.touchDownX = 0.0F;
			this.touchDownY = 0.0F;
			this.scrollX = 0.0F;
			this.scrollY = 0.0F;
			this.flingVelocity = 0.0F;
		}
	}

	/**
	 * Position is saved only while a book is open, after touch state has been reset.
	 */
	public void saveState() {
		resetTouch();
		if (this.isBookOpen) {
			saveReadingState();
		}
	}

	/**
	 * Clamped so callers never see a page below 1.
	 */
	public int getCurrentPage() {
		return Math.max(1, this.pageIndex);
	}

	public int getPageCount() {
		return Math.max(1, this.pageCount);
	}

	/**
	 * Sets the cancel flag and wakes the thread through both stateCondition and drawLock. join
	 * then blocks the caller until the thread exits. Clearing pageThread lets startPageTurn start
	 * a fresh thread.
	 */
	protected void stopPageTurn() {
		if (this.pageThread != null) {
			this.isCancelled = true;
			signalReady();
			synchronized (this.drawLock) {
				this.drawLock.notifyAll();
				this.isInterrupted = true;
			}
			if (this.pageThread.isAlive()) {
				try {
					this.pageThread.join();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
			this.pageThread = null;
			this.isFrozen = false;
		}
		this.isTurning = false;
	}

	/**
	 * Font, size and theme changes run as queued tasks with a waiting message.
	 */
	public void changeFontSize() {
		TaskQueue.post(7, new ChangeFontSizeTask(this), getContext(), getResources().getString(R.string.reading_waitting));
	}

	public void changeFont() {
		TaskQueue.post(6, new ChangeFontTask(this), getContext(), getResources().getString(R.string.reading_waitting));
	}

	public void changeTheme() {
		TaskQueue.post(9, new ChangeThemeTask(this), getContext(), getResources().getString(R.string.reading_waitting));
	}

	/**
	 * Queued with no context or message, so no progress indicator is shown.
	 */
	public void reloadMarks() {
		TaskQueue.post(12, new ReadMarkRefreshTask(this), null, null);
	}

	public boolean isMenuShowing() {
		return (this.menuPopup != null) && (this.menuPopup.isShowing());
	}

	/**
	 * Works only on a popup that is already showing, swapping its buttons in place for the four
	 * colour choices.
	 */
	protected void showColorMenu() {
		if ((this.menuPopup == null) || (!this.menuPopup.isShowing())) {
			dismissMenuAndReset();
			return;
		}
		this.deleteButton.setVisibility(View.GONE);
		this.noteButton.setVisibility(View.GONE);
		this.addButton.setVisibility(View.GONE);
		this.blueButton.setVisibility(View.VISIBLE);
		this.greenButton.setVisibility(View.VISIBLE);
		this.redButton.setVisibility(View.VISIBLE);
		this.yellowButton.setVisibility(View.VISIBLE);
	}

	protected void hideMenu() {
		if ((this.menuPopup != null) && (this.menuPopup.isShowing())) {
			this.menuPopup.dismiss();
		}
	}

	/**
	 * Ignored when storage is not ready, tasks are pending, or no mark is selected.
	 */
	public void showNoteEditor() {
		if ((!WeFoundEnvironment.isExternalStorageReady) || (TaskQueue.hasPending()))
			return;
		if (this.selectedMark == null) {
			return;
		}
		dismissMenuAndReset();
		if (this.markListener != null) {
			this.markListener.onEditNote(this.selectedMark);
		}
	}

	/**
	 * After deleting from the pager, the stored type-3 list is replaced wholesale with the pager's
	 * remaining type-3 notes.
	 */
	public void deleteCurrentMark() {
		if ((!WeFoundEnvironment.isExternalStorageReady) || (TaskQueue.hasPending()))
			return;
		if (this.selectedMark == null) {
			return;
		}
		this.pager.deleteMark(this.selectedMark);
		if (this.markStore != null) {
			this.markStore.deleteMark(3, this.selectedMark.getUid());
			List list = this.pager.listNotes(3);
			this.markStore.replaceMarks(3, list);
		}
		refreshAfterMarkChange();
	}

	public boolean isCurrentMarked() {
		return hasMarkOnPage(this.pageIndex);
	}

	/**
	 * Returns null when blocked, when the pager has no mark, or when the page is already marked;
	 * in that last case the show animation still runs. An empty excerpt is replaced by a fixed
	 * placeholder, and a longer one is cut to 100 chars, so 250 chars keep the first 100. Marks at
	 * the same position are deleted before the save.
	 */
	public ReadMark addMarkAtCurrent() {
		if (!canTurnPage(0)) {
			return null;
		}
		ReadMark mark = null;
		if (!hasMarkOnPage(this.pageIndex)) {
			mark = this.pager.getMarkByIndex(0);
			if (mark == null)
				return null;
			String excerpt = mark.getExcerpt();
			if (excerpt.equalsIgnoreCase("")) {
				mark.setExcerpt("空");
			} else {
				mark.setExcerpt(excerpt.substring(0, Math.min(100, excerpt.length())));
			}
			if (this.markStore != null) {
				this.markStore.deleteMarksAt(1, mark.getStartOffset(), mark.getEndOffset(), mark.getStyle(), mark.getWordCount());
				this.markStore.saveMark(mark);
			}
			if (this.bookmarkListener != null) {
				this.bookmarkListener.onBookmarkAdded(mark);
			}
			this.markedPages.add(Integer.valueOf(this.pageIndex));
			this.markedPages.trimToSize();
		}
		startMarkAnimation(true);
		return mark;
	}

	/**
	 * Returns true even when the page had no mark. It returns false only when gestures are
	 * blocked, there is no current mark, or deleteMark returns -1.
	 */
	public boolean removeMarkAtCurrent() {
		if (!canTurnPage(0)) {
			return false;
		}
		if (hasMarkOnPage(this.pageIndex)) {
			ReadMark mark = this.pager.getCurrentMark();
			if (mark == null)
				return false;
			// Type is set to 1 before deletion, matching the type used for the store cleanup
			// below.
			mark.setType(1);
			if (this.pager.deleteMark(mark) == -1) {
				return false;
			}
			if (this.markStore != null) {
				this.markStore.deleteMarksAt(1, mark.getStartOffset(), mark.getEndOffset(), mark.getStyle(), mark.getWordCount());
			}
			if (this.bookmarkListener != null) {
				this.bookmarkListener.onBookmarkRemoved(mark);
			}
			// Removes every copy, since applyPendingMarks can add the same page more than once.
			while (this.markedPages.remove(Integer.valueOf(this.pageIndex))) {
			}
			this.markedPages.trimToSize();
		}
		startMarkAnimation(false);
		return true;
	}

	/**
	 * Ignored entirely when storage is not ready. Without a pending selection the menu is closed
	 * before the button is handled. Each colour button stores its colour in highlightColor before
	 * highlighting the selection.
	 */
	@Override
	public void onClick(View view) {
		if (!WeFoundEnvironment.isExternalStorageReady)
			return;
		if (!this.hasPendingMark) {
			dismissMenuAndReset();
		}
		switch (view.getId()) {
		case R.id.reading_brighten_btn_delete:
			if (this.selectedMark != null) {
				this.pager.deleteMark(this.selectedMark);
				refreshAfterMarkChange();
			}
			dismissMenuAndReset();
			// Refreshes immediately only when a mark was actually deleted.
			postPageRefresh(this.selectedMark != null);
			break;
		case R.id.reading_brighten_btn_add:
			showColorMenu();
			break;
		case R.id.reading_brighten_btn_yellow:
			this.highlightColor = getResources().getColor(R.color.reading_brighten_yellow);
			this.pager.addHighlight(this.highlightColor);
			dismissMenuAndReset();
			postPageRefresh(true);
			break;
		case R.id.reading_brighten_btn_red:
			this.highlightColor = getResources().getColor(R.color.reading_brighten_red);
			this.pager.addHighlight(this.highlightColor);
			dismissMenuAndReset();
			postPageRefresh(true);
			break;
		case R.id.reading_brighten_btn_green:
			this.highlightColor = getResources().getColor(R.color.reading_brighten_green);
			this.pager.addHighlight(this.highlightColor);
			dismissMenuAndReset();
			postPageRefresh(true);
			break;
		case R.id.reading_brighten_btn_blue:
			this.highlightColor = getResources().getColor(R.color.reading_brighten_blue);
			this.pager.addHighlight(this.highlightColor);
			dismissMenuAndReset();
			postPageRefresh(true);
			break;
		// Only the popup is hidden, not reset, so the selection survives for getSelectedText.
		case R.id.reading_note_btn_add:
			hideMenu();
			postPageRefresh(false);
			String selectedText = this.pager.getSelectedText();
			if (this.markListener != null) {
				ReadMark mark = new ReadMark(3);
				mark.setExcerpt(selectedText);
				this.markListener.onAddNote(mark);
			}
		}
	}

	/**
	 * Draws nothing until the queue is enabled, the engine and pager are set, and a book is open.
	 * bitmapLock blocks bitmap swaps during the frame. Both mark drawers wrap the same icon, so
	 * the hide drawer's size serves both. The show animation starts one icon height above the top
	 * and slides down to 0; the hide animation slides up from 0. Invalidating the icon rectangle
	 * requests the next frame.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if ((TaskQueue.isEnabled()) && (this.pager != null) && (this.layoutEngine != null) && (this.isBookOpen)) {
			synchronized (this.bitmapLock) {
				if (this.animationType == 1) {
					if (this.isAnimating) {
						boolean animating = drawCurlAnimation(canvas);
						if (!animating) {
							this.isAnimating = false;
							AppLog.debug("ondraw animation end");
							signalReady();
						}
					} else if (this.isFrozen) {
						drawCurlFrame(canvas);
					} else {
						int saveCount = canvas.save();
						if ((this.currentPage != null) && (!this.currentPage.isRecycled())) {
							canvas.scale(this.zoom, this.zoom, this.pageWidth / 2.0F, this.pageHeight / 2.0F);
							canvas.drawBitmap(this.currentPage, 0.0F, 0.0F, null);
						}
						canvas.restoreToCount(saveCount);
					}
				} else if (this.animationType == 0) {
					if (this.isFlinging) {
						boolean flinging = drawFlipFrame(canvas);
						if (!flinging) {
							this.isFlinging = false;
							signalReady();
						}
					} else {
						drawPages(canvas, this.isFrozen);
					}
				}
				drawSpine(canvas);
				boolean inProgress = false;
				if ((this.isRestoreAnimating) || (this.isNextAnimating)) {
					canvas.save();
					if (this.isRestoreAnimating) {
						canvas.translate(this.pageWidth - 30, 0.0F);
						inProgress = this.markHideDrawer.drawWithAnimation(canvas);
						if (!inProgress) {
							this.isRestoreAnimating = false;
						}
					} else if (this.isNextAnimating) {
						canvas.translate(this.pageWidth - 30, -this.markHideDrawer.getIntrinsicHeight());
						inProgress = this.markShowDrawer.drawWithAnimation(canvas);
						if (!inProgress) {
							this.isNextAnimating = false;
						}
					}
					canvas.restore();
					postInvalidate(this.pageWidth - 30, 0, this.pageWidth - 30 + this.markHideDrawer.getIntrinsicWidth(),
							this.markHideDrawer.getIntrinsicHeight());
				}
			}
		}
	}

	/**
	 * While the popup is open, a touch only closes it and returns false; for a down event this
	 * means Android sends the rest of that gesture elsewhere. Otherwise every event goes to the
	 * gesture handler.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (isMenuShowing()) {
			hideMenu();
			dismissMenuAndReset();
			result = false;
		} else {
			this.gestureDetector.onTouchEvent(event);
			result = true;
		}
		return result;
	}

	/**
	 * Replaces the system context menu with closing this view's popup.
	 */
	@Override
	public boolean showContextMenu() {
		hideMenuAndReset(true);
		return false;
	}

	/**
	 * Reset to 0 in the constructor and before each new turn thread.
	 */
	int animationStep;
}
