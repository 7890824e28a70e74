/*
 * Builds one simulated phone for a Robolectric run and then drives it. boot resets process-wide
 * statics, points the app's storage paths at a new folder and its hosts at a local server, then
 * fakes a SIM and Wi-Fi. settle alternates idling the main looper, optional service delivery and
 * short sleeps until nothing is pending. runServices and service share a map of running instances
 * and an identity set of handed intents, so each intent reaches onStartCommand once. screen and
 * texts collect the visible text of an activity and its latest dialog.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorraro.wefound.WeFoundEnvironment;
import com.lorraro.wefound.ebook.model.ThumbnailManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import standin.PayService;
import standin.StoreServer;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * The phone's part of a run: a folder of the run as its storage, the stand-in store server as
 * its network peer, a SIM and a connection. Call boot() before anything touches the app: it sets
 * the environment's hosts and paths, then lets Robolectric create the App from the manifest.
 */
public final class Phone {
	public final File root;
	public final StoreServer server;
	public final Application app;

	private Phone(File root, StoreServer server, Application app) {
		this.root = root;
		this.server = server;
		this.app = app;
	}

	public static Phone boot() throws Exception {
		return boot(false);
	}

	/**
	 * services: the phone also runs the app's own services, which Robolectric only records: a bind
	 * gets the real service (robolectric.bindRealServices), and settle() hands each startService
	 * intent to that one instance (runServices).
	 */
	public static Phone boot(boolean services) throws Exception {
		// Set on every boot, so a boot without services also clears a true left by an earlier boot
		// in the same JVM.
		System.setProperty("robolectric.bindRealServices", String.valueOf(services));
		// Runs before anything else here, so paths and statics start as in a new process.
		freshProcess();
		// A folder under target/run named by nanoTime, so boots in one JVM never share files.
		File root = new File("target/run/" + System.nanoTime()).getAbsoluteFile();
		String sd = root + "/sdcard/acmereader/";
		WeFoundEnvironment.ebookDirPath = sd + "ebook/";
		WeFoundEnvironment.tempDirPath = sd + "temp/";
		WeFoundEnvironment.fontDirPath = sd + "font/";
		WeFoundEnvironment.logDirPath = sd + "log/";
		// The storage root is the ebook folder itself.
		WeFoundEnvironment.storageRoot = WeFoundEnvironment.ebookDirPath;
		WeFoundEnvironment.systemBooksDirPath = root + "/system/acmereader/books/";
		WeFoundEnvironment.systemFontsDirPath = root + "/system/acmereader/fonts/";
		// Only the ebook folder and its parents are made here.
		new File(WeFoundEnvironment.ebookDirPath).mkdirs();
		// Reports external storage as mounted, so the app treats the SD card as present.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// its data folder: stubs/store, or the copy that -Dstore names
		StoreServer server = new StoreServer(new File(System.getProperty("store", "stubs/store")).getAbsoluteFile());
		// Started before its host is read below.
		server.start();
		// Both hosts name the same local server.
		WeFoundEnvironment.mobileHost = server.host();
		WeFoundEnvironment.updateHost = server.host();

		// The first request for the application; every path and host above is already set when it
		// is created.
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Fixed identifiers give every run the same device.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSubscriberId("460001234567890");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active, connected Wi-Fi network, so network checks pass.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		PayService.install(app);
		Phone phone = new Phone(root, server, app);
		// Set after construction; settle reads it to decide whether to call runServices.
		phone.services = services;
		return phone;
	}

	/**
	 * Each boot is a new process of the app, but the test methods of a class share one JVM: give
	 * back the process-wide state a first start finds (the once-per-process version check and
	 * EULA acceptance, the upgrade prompt, the thumbnail worker that can start only once).
	 */
	private static void freshProcess() throws Exception {
		WeFoundEnvironment.versionCheckDue = true;
		WeFoundEnvironment.isEulaAccepted = false;
		setField(WeFoundEnvironment.class, "upgradeRequested", false);
		setField(WeFoundEnvironment.class, "pendingDownloadTask", null);
		setField(ThumbnailManager.class, "instance", null);
	}

	/**
	 * Sets a static field by name, reaching private ones through setAccessible; a missing name
	 * throws NoSuchFieldException, so boot fails at once.
	 */
	private static void setField(Class<?> cls, String name, Object value) throws Exception {
		java.lang.reflect.Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private boolean services;
	/**
	 * Services made here by service(), keyed by component; runServices removes those that stopped
	 * themselves.
	 */
	private final Map<ComponentName, Service> running = new HashMap<>();
	/**
	 * Compared by identity, so one recorded intent is never handed twice and two equal-looking
	 * intents are each handed once.
	 */
	private final Set<Intent> handed = Collections.newSetFromMap(new IdentityHashMap<>());
	/**
	 * Counts up across all services and starts at 1, like the start ids Android hands out.
	 */
	private int startId;

	/**
	 * Hands each startService intent not yet handed on to its service's onStartCommand, on the main
	 * thread, as Android does. Robolectric lists a bind's intent there too; the app's DownloadService
	 * ignores an intent without extras. A service that has stopped itself is destroyed first, and the
	 * next start makes a new one.
	 */
	public void runServices() {
		// Removed through the iterator so the map can shrink during the loop.
		for (Iterator<Service> it = running.values().iterator(); it.hasNext();) {
			Service service = it.next();
			if (shadowOf(service).isStoppedBySelf()) {
				service.onDestroy();
				it.remove();
			}
		}
		// The list holds every start so far, so handed filters out old ones. An intent without a
		// component is still added, so it is skipped for good.
		for (Intent intent : shadowOf(app).getAllStartedServices())
			if (handed.add(intent) && intent.getComponent() != null)
				service(intent.getComponent()).onStartCommand(intent, 0, ++startId);
	}

	/** The service's one instance: the one Robolectric made for a bind, else one made now. */
	private Service service(ComponentName name) {
		// Reads the bound-service records out of Robolectric's instrumentation shadow by field
		// name.
		Map<?, ?> bound = getField(getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices"), "records");
		// A bound instance wins, so a bind and a start share one service. It is never put in
		// running, so the stopped-service check does not see it.
		Service service = bound.get(name) == null ? null : (Service) getField(bound.get(name), "service");
		if (service == null && (service = running.get(name)) == null) {
			try {
				// create() runs the service's onCreate before it is stored and used.
				service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class)).create().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			running.put(name, service);
		}
		return service;
	}

	/** Runs the main looper until it and the background work it waits on are quiet, at most the given time. */
	public void settle(long millis) throws InterruptedException {
		// Wall-clock deadline; each pass also sleeps 50 ms, so the wait can run up to one pass
		// past it.
		long end = System.currentTimeMillis() + millis;
		// Runs at least one pass, even for 0 millis.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (services)
				runServices();
			// Gives background threads time to finish and post back to the main looper.
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end && (!shadowOf(Looper.getMainLooper()).isIdle() || asyncTasksBusy()));
		// Runs whatever background work posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** True while an AsyncTask runs or waits (the app's serial executor feeds this pool one task at a time). */
	private static boolean asyncTasksBusy() {
		// Declared as an Executor but built as a ThreadPoolExecutor, which exposes active and
		// queued counts.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
	}

	public void shutdown() {
		// Stops the server; the run's folder stays on disk.
		server.stop();
	}

	/** What the screen shows: the activity, its visible texts, and the open dialog if any. */
	public static String screen(Activity activity) {
		// Example: "Activity: a.Main", then "Texts: [Home, Books]", each on its own line.
		StringBuilder sb = new StringBuilder("Activity: ").append(activity.getClass().getName()).append('\n');
		sb.append("Texts: ").append(texts(activity.getWindow().getDecorView())).append('\n');
		// Only the most recent dialog, and only while it is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			sb.append("Dialog: ").append(texts(dialog.getWindow().getDecorView())).append('\n');
		return sb.toString();
	}

	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// An INVISIBLE or GONE view hides its whole subtree, which is skipped.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Includes TextView subclasses such as buttons; texts are trimmed and blank ones skipped.
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t != null && t.toString().trim().length() > 0)
				out.add(t.toString().trim());
		}
		// Depth first, in child order, so texts come out in layout order.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}
}
