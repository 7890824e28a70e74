package com.lorraro.wefound;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.lorraro.wefound.ui.activity.BaseFirstPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import start.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(ON)
public class AppStartTest {
	@Test
	public void appStartsAndLauncherActivityResumes() throws Exception {
		Phone phone = Phone.boot();
		assertTrue(phone.app instanceof App);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(phone.app.getPackageName());
		ResolveInfo info = phone.app.getPackageManager().resolveActivity(launch, 0);
		assertEquals(BaseFirstPage.class.getName(), info.activityInfo.name);
		final Activity[] resumed = new Activity[1];
		phone.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) { resumed[0] = a; }
			public void onActivityCreated(Activity a, Bundle b) { }
			public void onActivityStarted(Activity a) { }
			public void onActivityPaused(Activity a) { }
			public void onActivityStopped(Activity a) { }
			public void onActivitySaveInstanceState(Activity a, Bundle b) { }
			public void onActivityDestroyed(Activity a) { }
		});
		Activity page = Robolectric.buildActivity(BaseFirstPage.class, launch).setup().get();
		assertEquals(page, resumed[0]);
		phone.shutdown();
	}
}
