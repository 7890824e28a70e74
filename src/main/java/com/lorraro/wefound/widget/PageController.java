/*
 * Drives one list page of an activity. It loads pages through the loader, keeps the result's
 * Section items, and records each shown page in a NavigationHistory so goBack can reopen the
 * previous one. initialize must run first, because it sets activity and history, which almost
 * every method dereferences. A load builds a PageRequest, cancels the previous HandledTask and
 * starts a new one. finishLoad takes a load's outcome, applies it, fills items, pushes the page
 * and updates pageId and pageName. Item and button clicks go to the DialogHost callback, load
 * outcomes go to the SelectionController listener, and release ends use.
 */
package com.lorraro.wefound.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.util.ActivityUtils;
import com.lorraro.wefound.CrashReporter;
import com.lorraro.wefound.ui.ProviderHolder;
import com.lorraro.wefound.ui.UiProvider;
import com.lorraro.wefound.model.Section;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class PageController implements View.OnClickListener {
	protected Activity activity;
	protected NavigationHistory history;
	// Only the most recent load task is held. Earlier ones are marked cancelled but never awaited.
	protected HandledTask loadTask;
	// A raw list of Section rows, taken over from a PageResult in fillItems and read 1-based by
	// onItemClick.
	protected List items;
	protected DialogHost callback;
	protected SelectionController listener;
	protected BasePageLoader loader;
	protected String activityId = "";
	protected String pageId = "";
	protected String pageName = "";
	// Set to 1 by loadWithId and openPageNow and to 2 by loadPage. finishLoad stores whichever
	// value the last start left with the pushed page.
	protected int loadMode = 1;
	// A one-shot flag set by refresh. finishLoad clears it whenever it shows a page.
	protected boolean pendingBack;

	public PageController() {
		this.pendingBack = false;
	}

	// Must run before any other method. activity and history are set only here, and the
	// getActivityId fallback already reads activity.
	public void initialize(String activityId, Activity act) {
		activity = act;

		// This sets the default handler for the whole process, so every call replaces the handler
		// installed by an earlier page.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(activity));

		// A null or empty id falls back to the "activityid" intent extra, which may itself be
		// null.
		if (activityId != null && activityId.length() > 0)
			this.activityId = activityId;
		else
			this.activityId = getActivityId();
		// Each call creates a fresh history, so calling initialize again forgets earlier pages.
		this.history = new NavigationHistory();

		// The starting page comes from the intent's "id" and "name" extras, which are null when
		// absent.
		pageId = getIntentPageId();
		pageName = getIntentPageName();
	}

	public void setLoader(BasePageLoader loader) {
		this.loader = loader;
	}

	// Without a loader the default request is built. For example ("a1", "p9", "News") gives pageId
	// and pageName "a1", target "p9" and extra "News".
	private PageRequest buildRequest(String activityId, String pageId,
			String pageName) {
		if (loader != null)
			return loader.createRequest(activityId, pageId, pageName);
		return new PageRequest(activityId, pageId, pageName);
	}

	public void setCallback(DialogHost callback) {
		this.callback = callback;
	}

	public void setListener(SelectionController listener) {
		this.listener = listener;
	}

	public void openPage(String pageId) {
		loadPage(pageId, true);
	}

	public void openPageWithId(String activityId, String pageId,
			String pageName) {
		loadWithId(activityId, pageId, pageName, true);
	}

	// The source reported is the intent's "id" extra, not the current pageId, so it stays the page
	// this activity was opened with.
	protected void reportPage(String targetId, String targetPageId) {
		if (loader != null)
			loader.onOpenPage(this.activityId, getIntentPageId(),
					targetId, targetPageId);
	}

	public void loadWithId(String activityId, String pageId, String pageName,
			boolean showProgress) {
		if (loader != null) {
			loader.resetItemLoad(activityId, pageId, pageName);
		}

		PageRequest request = buildRequest(activityId, pageId, pageName);

		// The old task is only marked cancelled before its reference is replaced. Only the newest
		// task is kept here.
		if (loadTask != null)
			loadTask.markCancelled();

		loadTask = new HandledTask(activity, new PageTaskHandler(activity,
				this, activityId, pageId, pageName), showProgress, activity
				.getString(R.string.info_loading), true);
		loadTask.execute(request);

		this.history.setKey(activityId);
		// Mode 1 marks a load by activity id, which also rekeys the history. The mode is stored
		// with the page when finishLoad pushes it.
		loadMode = 1;
	}

	public void loadPage(String pageId, boolean showProgress) {
		if (loader != null) {
			loader.resetItemLoad(activityId, pageId, pageName);
		}

		// Unlike loadWithId, this reuses the controller's own activityId and current pageName. The
		// request and handler therefore carry the name of the page now shown, not of the target.
		PageRequest request = buildRequest(activityId, pageId, pageName);

		if (loadTask != null)
			loadTask.markCancelled();

		loadTask = new HandledTask(activity, new PageTaskHandler(activity,
				this, activityId, pageId, pageName), showProgress, activity
				.getString(R.string.info_loading), true);
		loadTask.execute(request);
		// Mode 2 marks a load within the current activity. The history key is left unchanged.
		loadMode = 2;
	}

	// With useHistory false, or with one history entry or none, this only cancels loads and
	// finishes the root activity.
	public void goBack(boolean useHistory) {
		if (loader != null)
			loader.cancelAll();
		if (loadTask != null)
			loadTask.markCancelled();
		// The top history entry is the current page. It is dropped, and the entry below it is
		// popped too, because reopening that page pushes it again in finishLoad. When going back
		// is not possible, the root activity is finished.
		boolean terminated = true;

		if (useHistory && activity != null && !activity.isFinishing()
				&& history != null && history.size() > 1) {
			// Example: history A,B,C pops C, then pops B and reopens B, and B's finishLoad pushes
			// it back to give A,B. Starting from A,B, the same steps leave just A.
			history.pop();

			if (history.size() == 0)
				terminated = true;
			else {
				HistoryEntry prevEntry = history.pop();
				terminated = false;
				if (prevEntry != null) {
					TextView titleView = null;
					// A page_title view that is not a TextView is ignored, and the title then
					// stays unchanged.
					try {
						titleView = (TextView) activity
								.findViewById(R.id.page_title);
					} catch (ClassCastException _ex) {
					}

					if (titleView != null)
						titleView.setText(prevEntry.getPageName());
					// This goes through loadWithId, so the history key is set to this.activityId
					// again and loadMode becomes 1.
					openPageWithId(this.activityId, prevEntry.getPageId(),
							prevEntry.getPageName());
				}
			}
		}

		if (terminated && activity != null && !activity.isFinishing()) {
			Activity parent = ActivityUtils.getRootActivity(activity);
			parent.finish();
		}
	}

	public void refresh(boolean backOnFail, boolean showProgress) {
		// With backOnFail set, a load that the loader reports as state 1 closes the page
		// instead of showing it.
		pendingBack = backOnFail;
		loadPage(pageId, showProgress);
	}

	// Returns null without a loader; finishLoad still accepts a null result.
	public PageResult fetchResult(Activity activity, PageRequest request) {
		if (loader != null)
			return loader.loadPage(activity, request);
		return null;
	}

	protected int applyResult(boolean success, String activityId, String pageId,
			String pageName, PageResult result) {
		if (loader != null)
			return loader.applyResult(success, activityId, pageId,
					pageName, result);
		// Returns -1 without a loader, which finishLoad passes to the listener as a failed load.
		return -1;
	}

	// Takes over result.items and clears the result's reference, so the list is not shared. When
	// there is no payload and pageId is non-null, the list becomes a single refresh Section of
	// type 1004.
	private void fillItems(String pageId, String pageName, PageResult result) {
		Object payload = null;

		if (result != null) {
			if (items != null)
				items.clear();
			items = result.items;
			result.items = null;

			payload = result.payload;
		} else if (items != null) {
			items.clear();
			items = null;
		}

		if (payload == null && pageId != null) {
			if (items == null)
				items = new ArrayList();
			else
				items.clear();

			items.add(new Section(1004, activity
					.getString(R.string.info_refresh), false, pageName));
		}
	}

	public int finishLoad(boolean success, String activityId, String pageId,
			String pageName, PageResult result) {
		// Returns -1 without touching any state once the activity is gone or finishing.
		if (activity == null || activity.isFinishing()) {
			return -1;
		}

		Activity parent;
		// Any call with success false ends by finishing the root activity and returning -1.
		if (!success) {
			// goBack(false) first cancels the loader and the running task, then finishes the root
			// activity.
			goBack(false);
			parent = ActivityUtils.getRootActivity(activity);
			parent.finish();
			return -1;
		}
		if (listener != null && loader != null)
			listener.applyListState(loader.classifyResult(result));
		int state = applyResult(success, activityId, pageId, pageName, result);
		// The listener sees state -1 as failure and any other state as success. The page is pushed
		// to the history only on this path.
		if (state == 1 && pendingBack) {
			// A refresh that asked to go back on failure closes the page here. Items, history and
			// the current page stay as they were.
			goBack(false);
			parent = ActivityUtils.getRootActivity(activity);
			parent.finish();
		} else {
			// Cleared so that a following load without refresh is shown normally.
			pendingBack = false;
			fillItems(activityId, pageId, result);
			history.push(pageId, pageName, loadMode);

			// The current page changes only once a load is shown, so getCurrentPageId still
			// returns the old page while a load is in flight.
			this.pageId = pageId;
			this.pageName = pageName;

			if (listener != null) {
				listener.onLoadState(state);
				listener.onLoadDone(state != -1);
			}

		}

		return state;
	}

	public void onItemClick(int position) {
		// items is null before the first shown load and after release.
		if (items == null)
			return;
		int size = items.size();
		// Positions are 1-based: 1 selects items.get(0). Out-of-range positions and null entries
		// are ignored.
		int index = position - 1;
		if (index < 0 || index >= size)
			return;
		Section section = (Section) items.get(index);
		if (section == null)
			return;
		if (callback != null)
			callback.onItemSelected(section);
	}

	// Copies "id" and "name" into this activity's own intent so the getIntent* methods return
	// them. Missing extras are copied as null.
	public void copyExtras(Intent source) {
		Intent intent = activity.getIntent();
		if (intent == null || source == null)
			return;
		// Copying an intent onto itself would change nothing.
		if (intent == source)
			return;
		intent.putExtra("id", source.getStringExtra("id"));
		intent.putExtra("name", source.getStringExtra("name"));
	}

	public void openActivity(String title, String actId, String pageId,
			String intro) {
		Intent intent = null;
		// The process-wide provider builds the intent; this class never constructs one itself.
		UiProvider provider = ProviderHolder.getProvider();
		if (provider != null) {
			intent = provider.createIntent(activity, title, actId,
					pageId, intro);
		}
		// Nothing is reported or started when there is no provider or it returns no intent.
		if (intent != null) {
			// The open is reported to the loader before the activity starts.
			reportPage(title, pageId);
			startIntent(intent);
		}
	}

	public void openActivityForResult(String title, String actId, String pageId,
			String intro, int requestcode) {
		Intent intent = null;
		UiProvider provider = ProviderHolder.getProvider();
		if (provider != null) {
			intent = provider.createIntent(activity, title, actId,
					pageId, intro);
		}
		if (intent != null) {
			reportPage(title, pageId);
			startForResult(intent, requestcode);
		}
	}

	protected void startIntent(Intent intent) {
		if (intent != null) {
			this.activity.startActivity(intent);
		}
	}

	protected void startForResult(Intent intent, int requestcode) {
		if (intent != null)
			this.activity.startActivityForResult(intent, requestcode);
	}

	public void handleIntent(Intent intent, int requestcode) {
		if (intent != null) {
			// Here the reported target comes from the intent's own "activityid" and "id" extras.
			reportPage(intent.getStringExtra("activityid"),
					intent.getStringExtra("id"));
			startForResult(intent, requestcode);
		}
	}

	// Fetches on the calling thread with no progress task, and the running loadTask is not
	// cancelled. A null result, for example when there is no loader, still goes through
	// finishLoad.
	public void openPageNow(String activityId, String pageId, String pageName) {
		if (loader != null) {
			loader.resetItemLoad(activityId, pageId, pageName);
		}
		PageRequest request = buildRequest(activityId, pageId,
				pageName);

		PageResult result = fetchResult(activity, request);
		history.setKey(activityId);
		loadMode = 1;
		// success is always true here, so this path never takes finishLoad's failure branch.
		finishLoad(true, activityId, pageId, pageName, result);
	}

	public void forwardActivityResult(int requestcode, int resultcode,
			Intent intent) {
		if (callback != null)
			callback.handleActivityResult(requestcode, resultcode, intent);
	}

	public Dialog createDialog(int id) {
		if (callback != null)
			return callback.createDialog(id);
		return null;
	}

	public Activity getActivity() {
		return this.activity;
	}

	public void onCreateMenu(Menu menu) {

	}

	// Each getIntent method reads the activity's current intent, which copyExtras may have
	// changed. Each returns null when there is no intent or no such extra.
	public String getActivityId() {
		Intent intent = activity.getIntent();
		if (intent == null)
			return null;
		return intent.getStringExtra("activityid");
	}

	public String getIntentPageId() {
		Intent intent = activity.getIntent();
		if (intent == null)
			return null;
		return intent.getStringExtra("id");
	}

	public String getIntentPageName() {
		Intent intent = activity.getIntent();
		if (intent == null)
			return null;
		return intent.getStringExtra("name");
	}

	public String getCurrentPageId() {
		return pageId;
	}

	public String getCurrentPageName() {
		return pageName;
	}

	// More than one entry is needed because the top entry is the current page.
	public boolean canGoBack() {
		return history.size() > 1;
	}

	public void reloadCurrent() {
		loadWithId(this.activityId, this.pageId, this.pageName, true);
	}

	@Override
	public void onClick(View view) {
		/*
		 * Management of pressing buttons
		 */
		if (view instanceof Button) {
			final Button button = (Button) view;
			// A button's tag must be a Section or null. Without a Section, the click is handled as
			// a plain view action.
			final Section section = (Section) button.getTag();
			if (null != section) {
				if (null != callback) {
					callback.onItemSelected(section);
				}
			} else {
				if (null != callback)
					callback.onViewAction(view);
			}
		} else if (null != view) {
			if (null != callback)
				callback.onViewAction(view);
		}
	}

	public void retry() {
		// Synchronous, unlike reloadCurrent and reloadPageId, which go through a task with
		// progress shown.
		openPageNow(this.activityId, this.pageId, this.pageName);
	}

	// Loads are cancelled before the references are cleared. After this, most methods fail because
	// they dereference activity or history.
	public void release() {
		if (loader != null)
			loader.cancelAll();
		if (loadTask != null)
			loadTask.markCancelled();
		// With activity null, any later finishLoad call returns -1 without touching state.
		activity = null;
		history = null;
		loadTask = null;
		items = null;
		callback = null;
		listener = null;

		// The loader is released last, after the cancelAll above.
		if (loader != null) {
			loader.release();
			loader = null;
		}
	}

	// 1 and -1 are the same state values that finishLoad passes on from the loader.
	public void onLoadSuccess() {
		if (listener != null) {
			listener.onLoadState(1);
			this.listener.onLoadDone(true);
		}
	}

	public void onLoadFailure() {
		if (listener != null) {
			this.listener.onLoadState(-1);
			this.listener.onLoadDone(false);
		}

	}

	public void reloadPageId() {
		// Runs loadPage with progress shown, so loadMode becomes 2 and the history key stays
		// unchanged.
		openPage(pageId);
	}
}
