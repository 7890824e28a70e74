/*
 * Stand-in for the payment service app (package com.selrovan.pay.mobile.appchinasecservice, an
 * activity for the intent action android.selrovan.pay.service.pay), which cannot be had (billing).
 * install(context) puts it on the phone as the app looks for it (IAppPayService.isApkInstall: the
 * package is installed; PayProxyActivity's intent resolves to this activity). Started for a payment
 * request, it answers unpaid: RESULT_CANCELED, nothing bought, nothing signed. Only a test's own call
 * to answerPaid() makes its next answer "paid" (RESULT_OK with the extras signvalue and resultinfo);
 * that signvalue is the request's order number, unsigned, so the app's check (PayUtil.isLegalSign
 * through DesProxy, see ShadowDesProxy) still refuses it.
 */
package standin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

public class PayService extends Activity {
	public static final String PACKAGE = "com.selrovan.pay.mobile.appchinasecservice";
	public static final String ACTION = "android.selrovan.pay.service.pay";
	private static boolean paid;

	/** Installs the service's package and its payment activity on the phone. */
	public static void install(Context context) throws Exception {
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		pm.installPackage(info);
		ComponentName activity = new ComponentName(PACKAGE, PayService.class.getName());
		pm.addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter(ACTION);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(activity, filter);
	}

	/** For a test only: the next request is answered "paid", with no valid signature. */
	public static void answerPaid() {
		paid = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (paid) {
			paid = false;
			setResult(RESULT_OK, new Intent().putExtra("signvalue", getIntent().getStringExtra("exOrderNo"))
					.putExtra("resultinfo", "paid"));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
