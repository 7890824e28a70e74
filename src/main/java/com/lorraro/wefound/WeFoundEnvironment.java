/*
 * Keeps the app's shared state in static fields and runs startup, shutdown, the version check and
 * upgrade prompt, and the storage, database and network checks. initialize must run first, because
 * it sets appContext, which buildUserAgent, refreshDatabaseReady, the storage receiver and
 * startEnvironment's network test all read. uninitialize undoes the receiver and the upgrade
 * state. startEnvironment runs a VersionCheckTask inside a HandledTask, and handleUpgrade records
 * an upgrade so that later startEnvironment calls can prompt for it again. The reading setters and
 * getters share one lock on the class, and readingMode decides which stored reading target the
 * getters return.
 */
package com.lorraro.wefound;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.lorraro.cnappwefound.R;
import com.lorraro.net.NetworkUtils;
import com.lorraro.util.FileCopier;
import com.lorraro.wefound.ui.DialogHelper;
import com.lorraro.wefound.ui.UiProvider;
import com.lorraro.wefound.ui.ProviderHolder;
import com.lorraro.wefound.database.DbQuery;
import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.download.service.DownloadService;
import com.lorraro.wefound.download.service.IForDownloadService;
import com.lorraro.wefound.download.task.DownloadTask;
import com.lorraro.wefound.ebook.dal.BookDao;
import com.lorraro.wefound.ebook.dal.UrlTransformer;
import com.lorraro.wefound.ebook.model.BookLoadService;
import com.lorraro.wefound.ebook.model.ThumbnailManager;
import com.lorraro.wefound.reading.BookStorage;
import com.lorraro.wefound.reading.CatalogElement;
import com.lorraro.wefound.reading.ReadMark;
import com.lorraro.wefound.reading.ReaderFactory;
import com.lorraro.wefound.reading.ReaderManager;
import com.lorraro.wefound.widget.HandledTask;

import java.lang.reflect.Method;

public class WeFoundEnvironment
{
	/**
	 * While true, startEnvironment launches the version check. It turns false once a check is
	 * launched, and from then on startEnvironment only replays a pending upgrade prompt, until
	 * uninitialize sets it true again.
	 */
	public static boolean versionCheckDue = true;
	/**
	 * showEulaPrompt sets this only when the eula_prompt preference is false. While the prompt
	 * dialog is shown, it stays false here.
	 */
	public static boolean isEulaAccepted = false;
	/**
	 * refreshExternalStorageReady overwrites this, and initialize calls it, so the starting true
	 * lasts only until then.
	 */
	public static boolean isExternalStorageReady = true;
	/**
	 * ensureDatabaseReady retries opening the database only while this is false.
	 */
	public static boolean isDatabaseReady = true;
	/**
	 * The application context outlives any activity, which is why it holds the receiver
	 * registration and the service binding.
	 */
	public static Context appContext = null;
	public static String mobileHost = "mobile.acme.example";
	public static String updateHost = "update.acme.example";
	/**
	 * initialize takes this from TelephonyManager or, failing that, from the Wi-Fi MAC address
	 * with its colons removed. It stays null when neither source gives a value.
	 */
	public static String deviceId = null;
	/**
	 * isNetworkAvailable refreshes this each time it finds a connection.
	 */
	public static String subscriberId = null;

    public static String booksDirName = "books";
    public static String largeThumbDirName = "largethumb";
    public static String smallThumbDirName = "smallthumb";
    public static String fontsDirName = "fonts";
    public static String cacheDirName = "cache";
	public static String themeDirName = "theme";
    public static String ebookDirPath = "/mnt/sdcard/acmereader/ebook/";
    public static String tempDirPath = "/mnt/sdcard/acmereader/temp/";
    public static String fontDirPath = "/mnt/sdcard/acmereader/font/";
    public static String logDirPath = "/mnt/sdcard/acmereader/log/";
    public static String logFileNamePattern = "Acme_g%g.log";
	/**
	 * Copies the reference ebookDirPath holds at class load, so a later reassignment of
	 * ebookDirPath does not change storageRoot.
	 */
	public static String storageRoot = ebookDirPath;

    public static String systemBooksDirPath = "/system/acmereader/books/";
    public static String systemFontsDirPath = "/system/acmereader/fonts/";

	public static IForDownloadService downloadServiceHelper = null;
	/**
	 * initialize creates this and passes it to bindService.
	 */
	public static ServiceConnection serviceConnection = null;

	/**
	 * The running version check. startEnvironment calls markCancelled on the old task before
	 * replacing it, and uninitialize cancels and clears it.
	 */
	static HandledTask checkTask = null;
	/**
	 * handleUpgrade records this, and startEnvironment passes it back when it replays the upgrade
	 * prompt.
	 */
	static DownloadTask pendingDownloadTask = null;
	private static VersionCheckTask versionCheck = null;
	static UpgradeTask upgradeTask = null;

	/**
	 * Each time showEulaPrompt reads the eula_prompt preference, it copies the value here.
	 */
	static boolean eulaPromptEnabled = true;
	private static BroadcastReceiver storageReceiver = null;
	static Method killProcessMethod = null;
	/**
	 * handleUpgrade sets this and only uninitialize clears it, so once an upgrade is recorded,
	 * every later startEnvironment with eulaAccepted true prompts again.
	 */
	static boolean upgradeRequested = false;
	/**
	 * Chooses dialog 231 over 230 when handleUpgrade runs. startEnvironment resets it before each
	 * new check.
	 */
	private static boolean forceUpgrade = false;

	public static String customUserAgent = null;

	// 0: nothing to read, 1: catalog element, 2: read mark
	private static int readingMode = 1;
	/**
	 * Both targets are kept even while readingMode points at the other one; the getters hide
	 * whichever is not current.
	 */
	private static CatalogElement readingCatalogElement = null;
	private static ReadMark readingMark = null;
	private static BookStorage readingCallback = null;

    /**
     * Does a case-insensitive linear search and returns the first matching index, or -1. For
     * example, with values {"a", "b"}, the input "B" gives 1. The index picks a label in the array
     * dialog 203 shows, so the value and label arrays must list entries in the same order.
     */
    public static int indexOfSortTypeValue(Context context, String sortType)
    {
        if ((sortType == null) || (sortType.length() <= 0))
            return -1;

        int res = -1;

        String[] types = context.getResources().getStringArray(R.array.single_choice_dialog_items_sorttype_value);
        if (types != null)
        {
            int len = types.length;
            for (int i = 0; i < len; ++i)
            {
                if ((types != null) && (sortType.equalsIgnoreCase(types[i])))
                {
                    res = i;
                    break;
                }
            }
        }

        return res;      
    }

    /**
     * The reverse of indexOfSortTypeValue: it maps a chosen list index back to its value, and
     * gives null for any index outside the array, such as -1.
     */
    public static String getSortTypeValue(Context context, int index)
    {
        String res = null;

        String[] types = context.getResources().getStringArray(R.array.single_choice_dialog_items_sorttype_value);
        if ((types != null) && (index >= 0) && (index < types.length))
            res = types[index];
        
        return res;
    }

    /**
     * The same bounded lookup over the search-range values that match the list shown for dialog
     * ids 201 and 202.
     */
    public static String getSearchRangeValue(Context context, int index)
    {
        String res = null;

        String[] types = context.getResources().getStringArray(R.array.single_choice_dialog_items_searchrange_value);
        if ((types != null) && (index >= 0) && (index < types.length))
            res = types[index];
        
        return res;
    }

    /**
     * Needs appContext, so only initialize calls it, after that field is set. The result is
     * semicolon-separated KEY=value pairs ending in an empty VIDEO entry. The screen is written as
     * width.height, so a 480 by 800 display gives SCREEN=480.800.
     */
    private static String buildUserAgent(String softVersion)
    {
		Display display = ((WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return "FACTORY=" + Build.MANUFACTURER + ";" +
							   "MODEL=" + Build.MODEL + ";" +
							   "SYSVERS=" + Build.VERSION.RELEASE + ";"+
							   "SOFTVERS=" + softVersion + ";" +
							   "SCREEN=" + String.valueOf(display.getWidth()) + "." +
										   String.valueOf(display.getHeight()) + ";" + 
							   "VIDEO=;";
    }

	public static void setUrlTransformer(UrlTransformer urlTransformer)
	{
		BookDao.setUrlTransformer(urlTransformer);
	}

    public static void setDialogProvider(UiProvider provider)
    {        
		ProviderHolder.setProvider(provider);
    }

	/**
	 * Forwards to ReaderManager; nothing is stored in this class.
	 */
	public static void setReadingListener(ReaderFactory readerFactory)
	{
		ReaderManager.setFactory(readerFactory);
	}

	/**
	 * Switching to mode 1 leaves readingMark in place, but getReadingMark returns null until
	 * setReadingMark runs again.
	 */
	public static void setReadingCatalogElement(CatalogElement catalogElement)
	{
		synchronized (WeFoundEnvironment.class)
		{
			readingMode = 1;
			readingCatalogElement = catalogElement;
		}
	}

	/**
	 * Switching to mode 2 leaves readingCatalogElement in place, but getReadingCatalogElement
	 * returns null until it is set again.
	 */
	public static void setReadingMark(ReadMark readMark)
	{
		synchronized (WeFoundEnvironment.class)
		{
			readingMode = 2;
			readingMark = readMark;
		}
	}

	/**
	 * The callback does not depend on readingMode, and clearReadingState does not touch it.
	 */
	public static void setReadingCallback(BookStorage callback)
	{
		synchronized (WeFoundEnvironment.class)
		{
			readingCallback = callback;
		}
	}

	/**
	 * Mode 0 makes both reading getters return null.
	 */
	public static void clearReadingState()
	{
		synchronized (WeFoundEnvironment.class)
		{
			readingMode = 0;
			readingCatalogElement = null;
			readingMark = null;
		}
	}

	/**
	 * Gives the element only while mode 1 is current, so a later setReadingMark hides it.
	 */
	public static CatalogElement getReadingCatalogElement()
	{
		synchronized (WeFoundEnvironment.class)
		{
			if (readingMode == 1)
				return readingCatalogElement;
			else
				return null;
		}
	}

	public static ReadMark getReadingMark()
	{
		synchronized (WeFoundEnvironment.class)
		{
			if (readingMode == 2)
				return readingMark;
			else
				return null;
		}
	}

	public static BookStorage getReadingCallback()
	{
		synchronized (WeFoundEnvironment.class)
		{
			return readingCallback;
		}
	}

	public static void initialize(Application application, String softVer)
	{
		AppLog.info("Acme Environment Initialize.");

		// Set first, because buildUserAgent, refreshDatabaseReady and registerStorageReceiver
		// below all read appContext.
		appContext = application.getApplicationContext();
		serviceConnection = new DownloadServiceConnection();

		// getDeviceId needs the READ_PHONE_STATE permission and may return null or an empty
		// string, which triggers the Wi-Fi fallback.
		deviceId = ((TelephonyManager)application.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		// Fall back to the Wi-Fi MAC address when no device id is available
		if ((deviceId == null) || (deviceId.length() == 0))
		{
			WifiManager wifiManager = (WifiManager)application.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null)
			{
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null)
				{
					String macString = wifiInfo.getMacAddress();
					// Removing the colons turns aa:bb:cc:dd:ee:ff into aabbccddeeff.
					if (macString != null)
						deviceId = macString.replace(":", "");
				}
			}
		}

		if (deviceId != null)
			AppLog.info(deviceId);

		// A missing version still yields a user agent, one with SOFTVERS=NA.
		if (softVer == null)
			softVer = "NA";

		customUserAgent = buildUserAgent(softVer);		
		AppLog.info("Custom_UA: " + customUserAgent);

		// Both readiness flags are set here, before the receiver starts, so they hold a value even
		// if no media broadcast ever arrives.
		refreshDatabaseReady();

		refreshExternalStorageReady();

		registerStorageReceiver();

		AppLog.info("bindService start");
		Intent serviceIntent = new Intent(appContext, DownloadService.class);
		// BIND_AUTO_CREATE creates DownloadService if it is not running, and serviceConnection is
		// called once the binding completes.
		appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		// A separate intent with an action extra of 8 also starts the service as a started
		// service, in addition to the binding above.
		serviceIntent = new Intent(appContext, DownloadService.class);
		Bundle extras = new Bundle();
		extras.putInt("action", 8);
		serviceIntent.putExtras(extras);
		application.startService(serviceIntent);

		ThumbnailManager.getInstance(appContext).startThread();
	}

	/**
	 * Counterpart of initialize. It releases the storage receiver registered there and drops the
	 * upgrade state, so the next startEnvironment checks the version again.
	 */
	public static void uninitialize()
	{
		AppLog.info("Acme Environment unInitialize.");

		BookDao.setUrlTransformer(null);
		unregisterStorageReceiver();

		// markCancelled is called before the reference is dropped, because after this line nothing
		// here can reach the task.
		if (checkTask != null)
		{
			checkTask.markCancelled();
			checkTask = null;
		}

		pendingDownloadTask = null;
		versionCheck = null;
		upgradeTask = null;
		upgradeRequested = false;
		versionCheckDue = true;
	}    

	/**
	 * When no network is connected, versionCheckDue stays true, so the next call tries the version
	 * check again. Later calls show a recorded upgrade only when the EULA is accepted and the
	 * activity is still live.
	 */
	public static void startEnvironment(Activity activity, boolean eulaAccepted)
	{
		if (versionCheckDue)
		{
			// The network test uses appContext, not the activity, so it needs initialize first.
			// With no connection, nothing is started.
			if (isNetworkAvailable(appContext))
			{
				// Cleared before the task starts, so a second call while the check runs does not
				// start another one.
				versionCheckDue = false;

				if (checkTask != null)
					checkTask.markCancelled();
				// Resets the forced flag and the pending download task, so values from an earlier
				// check are not replayed.
				forceUpgrade = false;
				pendingDownloadTask = null;
				versionCheck = new VersionCheckTask(activity);
				versionCheck.setShowNoUpdateHint(false);
				checkTask = new HandledTask(appContext, versionCheck);
				checkTask.execute("");
			}
		}
		else
		if (eulaAccepted && upgradeRequested && (activity != null) && !activity.isFinishing())
			handleUpgrade(forceUpgrade, activity, pendingDownloadTask);
	}

	public static void setDownloadNotificationData(String activityClassName, String activityId, String bookId, String bookName)
	{
		DownloadService.setActivityInfo(activityClassName, activityId, bookId, bookName);
	}

	public static void setBookLoadNotificationData(String activityClassName, String activityId, String bookId, String bookName)
	{
		BookLoadService.setNotificationData(activityClassName, activityId, bookId, bookName);
	}

	/**
	 * Records the upgrade before looking at the activity, so even when the activity is null or
	 * finishing, a later startEnvironment can show the prompt. A non-forced upgrade shows dialog
	 * 230 with a DownloadDialogListener, and a forced one shows 231 with an UpdateDialogListener.
	 */
	public static void handleUpgrade(boolean forced, Activity activity, DownloadTask downloadTask)
	{
		upgradeRequested = true;
		forceUpgrade = forced;
		pendingDownloadTask = downloadTask;

		if ((activity != null) && !activity.isFinishing())
		{
			if (!forced)
				DialogHelper.showDialog(activity, 230, new DownloadDialogListener(activity), null);
			else
				DialogHelper.showDialog(activity, 231, new UpdateDialogListener(activity), null);
		}
	}

	private static void registerStorageReceiver()
	{
		AppLog.info("start watching external storage");
		storageReceiver = new StorageStateReceiver();
		IntentFilter ejectFilter = new IntentFilter();
		ejectFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		ejectFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		ejectFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		ejectFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry a file: data URI, so without this scheme the filter would match
		// none of them.
		ejectFilter.addDataScheme("file");
		appContext.registerReceiver(storageReceiver, ejectFilter);
	}

	/**
	 * Undoes registerStorageReceiver on the same appContext; uninitialize is its caller here.
	 */
	private static void unregisterStorageReceiver()
	{
		AppLog.info("stop watching external storage");
		appContext.unregisterReceiver(storageReceiver);
		storageReceiver = null;
	}

    /**
     * Returns false for a null context. When a connection exists, it also refreshes subscriberId
     * from TelephonyManager as a side effect.
     */
    public static boolean isNetworkAvailable(Context context)
    {
		boolean res = false;

		if (context != null)
		{
			if (NetworkUtils.isNetworkConnected(context))
			{
				TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				WeFoundEnvironment.subscriberId = telephonyManager.getSubscriberId();
				res = true;
			}
		}

		return res;
    }

	/**
	 * Returns true at once after acceptance. Otherwise it reads eula_prompt, which defaults to
	 * true: false counts as acceptance, and true shows view dialog 104 and returns false. In that
	 * case deferredEulaAction goes to EulaConfirmListener together with the settings.
	 */
	public static boolean showEulaPrompt(Activity activity, Runnable deferredEulaAction)
	{
		if (!isEulaAccepted)
		{
			if (activity == null)
				return false;

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
			if (settings == null)
				return false;

			eulaPromptEnabled = settings.getBoolean("eula_prompt", true);
			if (!eulaPromptEnabled)
				isEulaAccepted = true;
			else
			{
				LayoutInflater inflater = LayoutInflater.from(activity);
				// Inflated with a null parent because the dialog hosts the view, so layout params
				// on its root are not applied.
				View eulaCheckView = inflater.inflate(R.layout.startupprompt_check_layout, null);

				CheckBox checkBox = (CheckBox)eulaCheckView.findViewById(R.id.startupprompt_check);
				// EulaCheckListener handles changes to the checkbox separately from the dialog's
				// confirm buttons.
				if (checkBox != null)
					checkBox.setOnCheckedChangeListener(new EulaCheckListener());
				DialogHelper.showViewDialog(activity, 104, eulaCheckView, new EulaConfirmListener(settings, deferredEulaAction, activity), null);
			}
		}

		return isEulaAccepted;
	}

	public static boolean ensureExternalStorageReady(Activity activity)
	{
		if (activity == null)
			return false;

		boolean result = true;
		// When the state is MEDIA_MOUNTED, the second test is skipped, so isExternalStorageReady
		// is not refreshed on that path. Dialog 101 appears only when both tests say the storage
		// is not ready.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && !refreshExternalStorageReady())
		{
			result = false;
			DialogHelper.showDialog(activity, 101, new ExitAppListener(activity), null);
		}

		return result;
	}

	public static boolean ensureDatabaseReady(Activity activity)
	{
		boolean result = true;
		// A true cached flag is trusted. Only a false flag causes a new open attempt, and dialog
		// 103 appears only if that attempt also fails.
		if (!isDatabaseReady && !refreshDatabaseReady())
		{
			result = false;
			DialogHelper.showDialog(activity, 103, new CloseActivityListener(activity), null);
		}

		return result;
	}

	/**
	 * A null activity gives false with no dialog. When offline, notify decides whether dialog 102
	 * is shown.
	 */
	public static boolean ensureNetworkAvailable(Activity activity, boolean notify)
	{
		if (activity == null)
			return false;

		if (!isNetworkAvailable(activity))
		{
			if (notify)
				DialogHelper.showDialog(activity, 102, new WirelessSettingsListener(activity), null);
			return false;
		}

		return true;
	}

	public static boolean refreshExternalStorageReady()
	{
		// Updates the static flag that ensureExternalStorageReady falls back on.
		isExternalStorageReady = FileCopier.isStorageReady();
		return isExternalStorageReady;
	}

	public static boolean refreshDatabaseReady()
	{
		// Tries canOpen on a new DbQuery built from appContext on every call, so it needs
		// initialize to have run first.
		isDatabaseReady = new DbQuery(appContext).canOpen();
		return isDatabaseReady;
	}
}
