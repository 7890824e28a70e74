/*
 * A single JUnit test under Robolectric with the application loaded lazily, so Phone.boot sets
 * paths and hosts before the app exists. It launches the resolved activity and prints where the
 * server and storage are, followed by the screen.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

/**
 * Starts the app as a phone would: its launcher activity from the MAIN/LAUNCHER intent, then
 * prints what the screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Services on: settle also hands started intents to real service instances.
		Phone phone = Phone.boot(true);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(phone.app.getPackageName());
		ResolveInfo info = phone.app.getPackageManager().resolveActivity(launch, 0);
		// Makes the intent explicit, naming the activity the launcher resolved.
		launch.setClassName(phone.app, info.activityInfo.name);
		// setup runs the activity through create, start, resume and becoming visible.
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
				.setup().get();
		// Waits up to 5 seconds for the first screen's loading to finish.
		phone.settle(5000);
		System.out.println("Store server: http://" + phone.server.host() + "/  Storage: " + phone.root);
		System.out.print(Phone.screen(activity));
		phone.shutdown();
	}
}
