/*
 * Home screen activity that shows books in a reflecting cover flow, with a bottom slide-out panel
 * holding a recommendation gallery. initControllers wires an ActionMenuPopulator, a ToolbarPage
 * and a BookListPresenter together before the base class runs; onPostLoad then builds the views
 * and hands them to a CoverFlowLayoutController. Package-private fields such as hotRmdLoader,
 * rmdGallery, panelState and layoutController are shared with the listener classes in this
 * package. onResume loads only after database and storage checks and, on first launch, the EULA
 * prompt.
 */
package com.lorraro.wefound.ui.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.ebook.model.BookListPresenter;
import com.lorraro.wefound.ebook.widget.BookListAdapter;
import com.lorraro.wefound.ebook.widget.PageContentProvider;
import com.lorraro.wefound.ui.actions.ActionMenuPopulator;
import com.lorraro.wefound.ui.actions.ToolbarPage;
import com.lorraro.wefound.widget.GalleryAdapter;
import com.lorraro.wefound.widget.ItemPage;
import com.lorraro.widget.ActionBar;
import com.lorraro.widget.CoverFlow;
import com.lorraro.widget.Panel;

public class BaseFirstPage extends ItemPage {

    private RelativeLayout coverFlowLayout;

    private CoverFlow coverFlow;

    /**
     * Created in the constructor on the thread that builds the activity; it posts the refresh
     * after a configuration change and is cleared in onDestroy.
     */
    protected Handler handler;

    protected BookListPresenter presenter = null;

    PageContentProvider hotRmdLoader;

    CoverFlowLayoutController layoutController;

    /**
     * Whether the panel is open, paired with the orientation it was recorded in;
     * PanelStateListener sets it, and onResume and onConfigurationChanged derive it again.
     */
    PanelState panelState = PanelState.CLOSED_LANDSCAPE;

    Panel rmdPanel;

    /**
     * Kept as is when computeGallerySpacing finds that not even one item leaves a positive gap.
     */
    private int gallerySpacing = 25; // default spacing between gallery items

    Gallery rmdGallery;

    /**
     * Index of the middle item among those that fit across the screen, count / 2;
     * PanelStateListener selects it when the gallery has no selection.
     */
    int rmdSelectPosition = 1;

    private BookListAdapter coverFlowAdapter;

    GalleryAdapter rmdAdapter;

    private ActionBar actionBar;

    /**
     * True until loadFirstPage first runs past its controller check; while true, onResume shows
     * the EULA prompt before loading.
     */
    private boolean firstLaunch = true;

    public BaseFirstPage() {
        handler = new Handler();
    }

    @Override
    protected void initControllers() {
        // Both setters run before the presenter is wired, because the pageController and
        // pagePresenter fields passed to it below are read after them.
        setPageKey("page_first");
        setPageController(new ActionMenuPopulator());
        setPagePresenter(new ToolbarPage());
        // A presenter already set through setPresenter is kept; a new one is made only when none
        // exists.
        if (getPresenter() == null) {
            setPresenter(new BookListPresenter());
        }
        if (presenter != null) {
            presenter.setPageHandler(pageController);
            presenter.setPageLoader(pagePresenter);
            presenter.attach(this, pageKey);
        }
        coverFlowAdapter = new BookListAdapter(this);
        setItemController(coverFlowAdapter);
        setContentLayoutId(R.layout.first_page);
        if (pageController != null)
            pageController.setCallback(presenter);
        super.initControllers();
    }

    public void setPresenter(BookListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoadState(int what) {
        super.onLoadState(what);
        // State 0 shows the cover flow and hides the empty view, and state 1 does the reverse;
        // other values reach only the base class. The empty view is looked up as empty_layout,
        // then as empty, and neither is touched if both are missing.
        switch (what) {
            case 0:
                View v = findViewById(R.id.empty_layout);
                if (v == null)
                    v = findViewById(R.id.empty);

                if (v != null)
                    v.setVisibility(View.INVISIBLE);

                if (coverFlow != null)
                    coverFlow.setVisibility(View.VISIBLE);
                break;

            case 1:
                if (coverFlow != null)
                    coverFlow.setVisibility(View.INVISIBLE);

                v = findViewById(R.id.empty_layout);
                if (v == null)
                    v = findViewById(R.id.empty);
                if (v != null)
                    v.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onLoadDone(boolean enter) {
        // The first cover is selected only after a successful load that produced items; the
        // argument is returned unchanged.
        if (enter && coverFlowAdapter != null && coverFlowAdapter.getCount() > 0) {
            coverFlow.setSelection(0);
        }
        return enter;
    }

    /**
     * initCoverFlow and initRmdPanel must run before the layout controller is built, because it takes
     * the views and adapters they create.
     */
    @Override
    protected void onPostLoad() {
        super.onPostLoad();
        initCoverFlow();
        initRmdPanel();
        layoutController = new CoverFlowLayoutController(this, (View) coverFlowLayout.getParent(),
                coverFlowLayout, coverFlow, rmdGallery,
                coverFlowAdapter, rmdAdapter,
                (LinearLayout) findViewById(R.id.book_layout),
                (LinearLayout) findViewById(R.id.empty_layout), null);
        initActionBar();
    }

    public BookListPresenter getPresenter() {
        return presenter;
    }

    protected void initCoverFlow() {
        coverFlowLayout = (RelativeLayout) findViewById(R.id.coverflow_layout);
        coverFlow = (CoverFlow) findViewById(R.id.coverflow);
        coverFlow.setReflectionEnabled(true);
        coverFlow.setMaxWidth(375.0F);
        coverFlow.setMaxHeight(570.0F);
        coverFlow.setAdapter(coverFlowAdapter);
        coverFlow.setOnItemClickListener(new FirstPageItemClickListener(this));
        coverFlow.setOnItemSelectedListener(coverFlowAdapter);
    }

    protected void initRmdPanel() {
        rmdPanel = (Panel) findViewById(R.id.rmdpanel);
        rmdPanel.setAnimationDuration(666L);
        rmdPanel.init(R.id.panelHandle, R.id.panelContent,
                Panel.BOTTOM,
                R.drawable.panel_switcher_background,
                R.drawable.panel_switcher_background);
        rmdPanel.setOnPanelListener(new PanelStateListener(this));

        hotRmdLoader = new PageContentProvider();
        rmdAdapter = new GalleryAdapter(this);
        hotRmdLoader.init("page_hotrmd", this);
        hotRmdLoader.setRenderer(rmdAdapter);
        hotRmdLoader.setListener(new HotRecommendListener(this));

        rmdGallery = (Gallery) findViewById(R.id.rmdgallery);
        rmdGallery.setAdapter(rmdAdapter);
        rmdGallery.setOnItemClickListener(new HotRecommendItemClickListener(this));
        // Runs after rmdGallery is assigned, so the computed spacing is applied to it at once.
        computeGallerySpacing();
    }

    protected void computeGallerySpacing() {
        DisplayMetrics dm = new DisplayMetrics();
        Display dis = getWindowManager().getDefaultDisplay();
        dis.getMetrics(dm);
        int width = dm.widthPixels;
        int count = 1;
        int spacing = 0;
        int itemWidth = 0;
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        // The item width comes from a portrait or a landscape dimension, so the spacing has to be
        // worked out again after each rotation.
        if (Configuration.ORIENTATION_PORTRAIT == config.orientation) {
            itemWidth = res
                    .getDimensionPixelSize(R.dimen.gallery_item_image_portrait_width);
        } else {
            itemWidth = res
                    .getDimensionPixelSize(R.dimen.gallery_item_image_orientation_width);
        }
        // find the largest odd number of items that still leaves a positive gap
        while (count < 100) {
            // Example: width 800 and item 200 give 300 for count 1, then 50 for count 3 with
            // middle index 1; count 5 gives (800-1000)/6 = -33 and stops, leaving spacing 50 and
            // rmdSelectPosition 1. If one item is already wider than the screen, both fields keep
            // their values.
            spacing = (width - itemWidth * count) / (count + 1);
            if (spacing <= 0)
                break;
            gallerySpacing = spacing;
            rmdSelectPosition = count / 2;
            count += 2;
        }

        if (rmdGallery != null) {
            rmdGallery.setSpacing(gallerySpacing);
        }
    }

    protected void loadFirstPage() {
        // With no page controller the whole body is skipped, so firstLaunch also stays true.
        if (pageController != null) {
            pageController.retry();
            // Reserved books are scanned only while nothing has been loaded, so a resume with
            // items already loaded skips the scan.
            if (itemController != null && itemController.getLoadedCount() == 0) {
                if (presenter != null)
                    presenter.scanReservedBooks();
            }
            // Later calls replay a pending upgrade prompt once the EULA is accepted.
            WeFoundEnvironment.startEnvironment(this, WeFoundEnvironment.isEulaAccepted);
            if (firstLaunch)
                firstLaunch = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The animation is cancelled and the panel closed without animation before the base class
        // handles the change.
        rmdPanel.cancelAnimation();
        boolean show = rmdPanel.setOpen(false, false);
        super.onConfigurationChanged(newConfig);
        Runtime.getRuntime().gc();
        System.gc();
        computeGallerySpacing();
        // When setOpen returns true the refresh is posted to the handler and runs later; otherwise
        // show is false here, so a closed state is recorded for the new orientation and the layout
        // updates at once.
        if (show) {
            handler.post(new FirstPageRefreshTask(this));
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                panelState = show ? PanelState.OPENED_LANDSCAPE
                        : PanelState.CLOSED_LANDSCAPE;
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                panelState = show ? PanelState.OPENED_PORTRAIT
                        : PanelState.CLOSED_PORTRAIT;
            }
            if (layoutController != null)
                layoutController.updateLayout(panelState);
        }
    }

    protected void initActionBar() {
        try {
            // A taskbar view of another class makes the cast throw, which leaves actionBar null; a
            // missing view also gives null, and either way setup is skipped.
            actionBar = (ActionBar) findViewById(R.id.taskbar);
        } catch (Exception e) {
            actionBar = null;
        }
        if (actionBar != null) {
            actionBar.setTitleColor(Color.WHITE);
            actionBar.setTitleSize(24.0F);
            actionBar.setTitle(getString(R.string.app_name));
            actionBar.setLeftIcon(getResources().getDrawable(
                    R.drawable.book_icon_lib_selector));
            actionBar.setRightIcon(getResources().getDrawable(
                    R.drawable.book_icon_store_selector));
            actionBar.setActionListener(new FirstPageLibraryListener(this));
        }
    }

    @Override
    protected void onDestroy() {
        if (layoutController != null)
            layoutController = null;
        // The presenter, recommendation loader and gallery adapter are released and their fields
        // cleared before the base class tears down, so listeners that check presenter or
        // hotRmdLoader for null then do nothing.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        coverFlowAdapter = null;
        if (hotRmdLoader != null) {
            hotRmdLoader.release();
            hotRmdLoader = null;
        }
        if (rmdAdapter != null) {
            rmdAdapter.release();
            rmdAdapter = null;
        }
        handler = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unless both the database and external storage checks pass, nothing loads and panelState
        // stays as it was.
        if (WeFoundEnvironment.ensureDatabaseReady(this)
                && WeFoundEnvironment.ensureExternalStorageReady(this)) {
            if (firstLaunch) {
                // On first launch the page loads here only when showEulaPrompt returns true.
                boolean ret = WeFoundEnvironment.showEulaPrompt(this, new FirstPageUpdateTask(this));
                if (ret) {
                    loadFirstPage();
                }
            } else {
                loadFirstPage();
            }
            // The open or closed half is kept while the orientation half is refreshed:
            // OPENED_PORTRAIT found after a turn to landscape becomes OPENED_LANDSCAPE, and an
            // undefined orientation leaves it unchanged.
            boolean visible = panelState == PanelState.OPENED_LANDSCAPE
                    || panelState == PanelState.OPENED_PORTRAIT;
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                panelState = visible ? PanelState.OPENED_LANDSCAPE
                        : PanelState.CLOSED_LANDSCAPE;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                panelState = visible ? PanelState.OPENED_PORTRAIT
                        : PanelState.CLOSED_PORTRAIT;
            }
            if (layoutController != null)
                layoutController.updateLayout(panelState);
        }
    }
}
