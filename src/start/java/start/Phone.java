package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorraro.wefound.WeFoundEnvironment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StoreServer;

import static org.robolectric.Shadows.shadowOf;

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
		File root = new File("target/run/" + System.nanoTime()).getAbsoluteFile();
		String sd = root + "/sdcard/acmereader/";
		WeFoundEnvironment.ebookDirPath = sd + "ebook/";
		WeFoundEnvironment.tempDirPath = sd + "temp/";
		WeFoundEnvironment.fontDirPath = sd + "font/";
		WeFoundEnvironment.logDirPath = sd + "log/";
		WeFoundEnvironment.storageRoot = WeFoundEnvironment.ebookDirPath;
		WeFoundEnvironment.systemBooksDirPath = root + "/system/acmereader/books/";
		WeFoundEnvironment.systemFontsDirPath = root + "/system/acmereader/fonts/";
		new File(WeFoundEnvironment.ebookDirPath).mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		StoreServer server = new StoreServer(new File("stubs/store").getAbsoluteFile());
		server.start();
		WeFoundEnvironment.mobileHost = server.host();
		WeFoundEnvironment.updateHost = server.host();

		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSubscriberId("460001234567890");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		return new Phone(root, server, app);
	}

	/** Runs the main looper until it and the background work it waits on are quiet, at most the given time. */
	public void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end && !shadowOf(Looper.getMainLooper()).isIdle());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void shutdown() {
		server.stop();
	}

	/** What the screen shows: the activity, its visible texts, and the open dialog if any. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder("Activity: ").append(activity.getClass().getName()).append('\n');
		sb.append("Texts: ").append(texts(activity.getWindow().getDecorView())).append('\n');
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
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t != null && t.toString().trim().length() > 0)
				out.add(t.toString().trim());
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}
}
